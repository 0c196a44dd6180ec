/*
 * Wallet state lives in memory. Each handler first looks up the signed-in customer by session
 * token, then reads or changes that customer's balance and cards, or the seed's vouchers and
 * packages, in place. Every credit goes through charged. A card only has to be found among the
 * customer's saved cards by id; no payment is made here.
 */
package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;

/**
 * Wallet and cards: vouchers, packages, charging the wallet from a saved card, and
 * the cards the payment screen (PayActivity) saves. Charges answer with the new balance and the
 * amount added (charged_balance).
 */
final class WalletApi {
    private final State state;

    WalletApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.post("/api/public/chargeWalletByVoucher", this::chargeWalletByVoucher);
        r.post("/api/public/getallPackages", this::getallPackages);
        r.post("/api/public/sdkToken", this::sdkToken);
        r.post("/api/public/addCard", this::addCard);
        r.post("/api/public/getCards", req -> cards(Json.reply("0", "0", "Your cards"), state.customer(req)));
        r.post("/api/public/removeCard", this::removeCard);
        r.post("/api/public/chargeWallet", this::chargeWallet);
        r.post("/api/public/purchaseWalletPackage", this::purchaseWalletPackage);
    }

    /** voucher_num: a seed voucher, usable once, adds its credit. */
    private Object chargeWalletByVoucher(Router.Req req) {
        ObjectNode c = state.customer(req);
        ObjectNode v = State.find(state.list("vouchers"), "code", req.param("voucher_num", "").trim().toUpperCase());
        if (v == null)
            return Json.reply("1", "1", "This voucher number is not valid");
        if (v.hasNonNull("usedBy"))
            return Json.reply("1", "1", "This voucher was already used");
        v.put("usedBy", c.path("id").asText());
        return charged(c, v.path("credit").asDouble(), "The voucher was added to your wallet");
    }

    /** Adds the amount to the wallet: the new balance and the amount added. */
    private ObjectNode charged(ObjectNode c, double amount, String message) {
        c.put("balance", c.path("balance").asDouble() + amount);
        ObjectNode r = Json.reply("0", "0", message);
        r.put("balance", Bookings.money(c.path("balance").asDouble()));
        r.put("charged_balance", Bookings.money(amount));
        return r;
    }

    /** The packages not yet expired, and the customer's cards. */
    private Object getallPackages(Router.Req req) {
        ObjectNode c = state.customer(req);
        ObjectNode r = Json.reply("0", "0", "Wallet packages");
        ArrayNode data = r.putArray("data");
        for (JsonNode p : state.list("packages"))
            if (!LocalDate.parse(p.path("expireDate").asText()).isBefore(LocalDate.now()))
                data.addObject().put("id", p.path("id").asText()).put("credit", p.path("credit").asLong())
                        .put("expire_date", p.path("expireDate").asText()).put("gift_credit", p.path("giftCredit").asInt());
        return cards(r, c);
    }

    private static ObjectNode cards(ObjectNode r, ObjectNode c) {
        ArrayNode cards = r.putArray("cards");
        for (JsonNode card : c.path("cards"))
            cards.addObject().put("id", card.path("id").asText()).put("last4", card.path("last4").asText())
                    .put("type", card.path("type").asText());
        return r;
    }

    /** A new payment key for the payment screen and the customer's billing data (from its first address). */
    private Object sdkToken(Router.Req req) {
        ObjectNode c = state.customer(req);
        c.put("paymentKey", state.randomText(40, "0123456789abcdef"));
        JsonNode a = c.path("addresses").path(0);
        String city = a.isMissingNode() ? "NA" : state.nearestArea(a.path("lat").asDouble(), a.path("lng").asDouble()).path("city").asText();
        ObjectNode r = Json.reply("0", "0", "Payment key");
        r.put("paymentKey", c.path("paymentKey").asText());
        r.put("currency", state.seed.path("currency").asText());
        r.putObject("billingData").put("first_name", c.path("firstName").asText())
                .put("last_name", c.path("lastName").asText()).put("email", c.path("email").asText())
                .put("phone_number", c.path("countryCode").asText() + State.phoneKey(c.path("phone").asText()))
                .put("building", a.path("houseno").asText("NA")).put("floor", a.path("address2").asText("NA"))
                .put("apartment", "NA").put("city", city).put("state", city)
                .put("country", state.seed.path("country").asText()).put("postal_code", "NA");
        return r;
    }

    /** token, card_number (masked, ends with its last 4 digits), card_type: saves the card (errNum 50). */
    private Object addCard(Router.Req req) {
        ObjectNode c = state.customer(req);
        String token = req.param("token", ""), number = req.param("card_number", "").replaceAll("\\D", "");
        if (token.isEmpty() || number.length() < 4)
            return Json.reply("1", "1", "The card was not saved");
        ArrayNode cards = c.withArrayProperty("cards");
        if (State.find(cards, "token", token) != null)
            return Json.reply("1", "1", "This card is already saved");
        cards.addObject().put("id", State.nextId(cards, "id")).put("last4", number.substring(number.length() - 4))
                .put("type", req.param("card_type", "")).put("token", token);
        return Json.reply("0", "50", "Your card was saved");
    }

    /** cc_id: removes that card of the customer. */
    private Object removeCard(Router.Req req) {
        ObjectNode c = state.customer(req);
        JsonNode card = State.find(c.path("cards"), "id", req.param("ent_cc_id", ""));
        if (card == null)
            return Json.reply("1", "1", "This card was not found");
        ((ArrayNode) c.get("cards")).remove(HomeApi.indexOf(c.get("cards"), card));
        return Json.reply("0", "0", "Your card was removed");
    }

    /** payment_method_id (a saved card), credit: that amount charged to the card, added to the wallet. */
    private Object chargeWallet(Router.Req req) {
        ObjectNode c = state.customer(req);
        double credit = State.number(req.param("credit", ""));
        if (State.find(c.path("cards"), "id", req.param("payment_method_id", "")) == null)
            return Json.reply("1", "1", "Please choose one of your cards");
        if (credit <= 0)
            return Json.reply("1", "1", "Enter an amount to charge");
        return charged(c, credit, "Your wallet was charged");
    }

    /** payment_method_id (a saved card), package_id: the package's credit and gift credit added to the wallet. */
    private Object purchaseWalletPackage(Router.Req req) {
        ObjectNode c = state.customer(req);
        JsonNode p = State.find(state.list("packages"), "id", req.param("package_id", ""));
        if (State.find(c.path("cards"), "id", req.param("payment_method_id", "")) == null)
            return Json.reply("1", "1", "Please choose one of your cards");
        if (p == null || LocalDate.parse(p.path("expireDate").asText()).isBefore(LocalDate.now()))
            return Json.reply("1", "1", "This package is not available");
        return charged(c, p.path("credit").asDouble() + p.path("giftCredit").asDouble(), "Your wallet was charged");
    }
}

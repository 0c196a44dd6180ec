package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

/**
 * The control endpoint, for a person or a test: plays the parts no server here can, the phone's
 * SMS inbox and (as later jobs need them) the provider side, through POST /control/<action>.
 * Reached at http://localhost/control/... (any host the server answers will do).
 */
final class ControlApi {
    private final State state;
    private Sockets sockets;

    ControlApi(State state) {
        this.state = state;
    }

    void register(Router r, Sockets sockets) {
        this.sockets = sockets;
        r.get("/control/sms", this::sms);
        r.post("/control/version", this::version);
        r.post("/control/reset", req -> {
            state.reset();
            return Json.reply("0", "0", "State reset to the seed");
        });
        r.post("/control/accept", req -> answer(req, true));
        r.post("/control/reject", req -> answer(req, false));
        r.post("/control/status", this::status);
        r.post("/control/message", this::message);
    }

    /**
     * POST /control/accept or /control/reject, bid [, pid]: the provider the booking was offered to
     * (or pid) takes it (status 2) or turns it down (it stays requested); the customer gets
     * CustomerStatus st "2" or "3" with the bid.
     */
    private Object answer(Router.Req req, boolean accept) {
        String bid = req.param("bid");
        ObjectNode c = state.ownerOf(bid);
        ObjectNode b = c == null ? null : Bookings.of(c, bid);
        if (b == null || !Bookings.in(b, "1"))
            return Json.reply("1", "1", "No booking " + bid + " waits for a provider");
        String pid = req.param("pid", b.path("offeredTo").asText(b.path("providerId").asText()));
        if (accept) {
            b.put("statCode", "2");
            b.put("providerId", pid);
        }
        b.remove("offeredTo");
        return notifyStatus(c, b, accept ? "2" : "3");
    }

    /**
     * POST /control/status, bid, st: the provider moves the booking on: 2 accepted (from 1), 5 on
     * the way (from 2, or again with a new position: lat, lng, sent to the customer as an
     * UpdateCustomer track), 21 arrived, 6 started, 7 done (mat_fees, misc_fees, note: the invoice;
     * the wallet pays what it holds), 22 cancelled by the provider (from any open status).
     */
    private Object status(Router.Req req) {
        String bid = req.param("bid"), st = req.param("st", "");
        ObjectNode c = state.ownerOf(bid);
        ObjectNode b = c == null ? null : Bookings.of(c, bid);
        String[] from = Map.of("2", new String[] {"1"}, "5", new String[] {"2", "5"}, "21", new String[] {"5"},
                "6", new String[] {"21"}, "7", new String[] {"6"}, "22", new String[] {"1", "2", "5", "21", "6"})
                .get(st);
        if (b == null || from == null || !Bookings.in(b, from))
            return Json.reply("1", "1", "Booking " + bid + " cannot move to status " + st
                    + (b == null ? "" : " from " + b.path("statCode").asText()));
        b.put("statCode", st);
        JsonNode p = Bookings.provider(state, b);
        if ("5".equals(st) && p instanceof ObjectNode && req.param("lat") != null) {
            ((ObjectNode) p).put("lat", State.number(req.param("lat"))).put("lng", State.number(req.param("lng", "")));
            JsonNode at = Bookings.address(c, b);
            ObjectNode update = Json.MAPPER.createObjectNode();
            update.putObject("msg").set("track", HomeApi.track(p, at.path("lat").asDouble(), at.path("lng").asDouble()));
            sockets.send(state.tokenOf(c), "UpdateCustomer", update);
        }
        if ("6".equals(st))
            b.put("startedAt", System.currentTimeMillis() / 1000);
        if ("7".equals(st)) {
            long now = System.currentTimeMillis() / 1000;
            b.put("workedSeconds", now - b.path("startedAt").asLong(now));
            b.put("matFees", State.number(req.param("mat_fees", "0")));
            b.put("miscFees", State.number(req.param("misc_fees", "0")));
            b.put("note", req.param("note", ""));
            double total = Bookings.details(state, c, b).path("fdata").path("total_pro").asDouble();
            double wallet = Math.max(0, Math.min(total, c.path("balance").asDouble()));
            b.put("walletDeduction", wallet);
            c.put("balance", c.path("balance").asDouble() - wallet);
        }
        return notifyStatus(c, b, st);
    }

    /** POST /control/message, bid, text [, msgtype]: the provider's chat message, sent to the customer. */
    private Object message(Router.Req req) {
        String bid = req.param("bid");
        ObjectNode c = state.ownerOf(bid);
        if (c == null)
            return Json.reply("1", "1", "No booking " + bid);
        ObjectNode m = TrackingApi.message(Bookings.of(c, bid), "1", req.param("msgtype", "0"), req.param("text", ""),
                String.valueOf(System.currentTimeMillis()), TrackingApi.now());
        sockets.send(state.tokenOf(c), "Message", m);
        ObjectNode r = Json.reply("0", "0", "Message sent");
        r.set("message", m);
        return r;
    }

    /** Sends CustomerStatus {st, bid} to the customer's socket; replies with the booking's details. */
    private Object notifyStatus(ObjectNode c, JsonNode b, String st) {
        sockets.send(state.tokenOf(c), "CustomerStatus", Json.MAPPER.createObjectNode().put("st", st).put("bid", b.path("bid").asText()));
        ObjectNode r = Json.reply("0", "0", "Booking " + b.path("bid").asText() + ": CustomerStatus st " + st + " sent");
        r.set("booking", Bookings.details(state, c, b));
        return r;
    }

    /**
     * GET /control/sms?phone=... (or ?email=...): the last code sent to that phone, in any of its
     * forms, or to that email.
     */
    private Object sms(Router.Req req) {
        String phone = req.param("phone", req.param("email"));
        String code = state.sms.get(State.inboxKey(phone));
        if (code == null)
            return Json.reply("1", "1", "No code sent to " + phone);
        ObjectNode r = Json.reply("0", "0", "Last SMS code");
        r.put("phone", phone);
        r.put("code", code);
        return r;
    }

    /** POST /control/version: current, minimum (and platform, default android) of the version check. */
    private Object version(Router.Req req) {
        ObjectNode v = state.seed.withObjectProperty("appVersions").withObjectProperty(req.param("platform", "android"));
        v.put("current", req.param("current", v.path("current").asText()));
        v.put("minimum", req.param("minimum", v.path("minimum").asText()));
        ObjectNode r = Json.reply("0", "0", "App versions set");
        r.set("versions", v);
        return r;
    }
}

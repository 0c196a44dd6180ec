package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The bookings as the app sees them: a provider's free slots, the providers near a point, and one
 * booking's details with its invoice computed from its services, fees, coupon and wallet use.
 * A booking (in a customer's "bookings") holds bid, statCode, categoryId or companyId, providerId,
 * slotId, date (yyyy-MM-dd), time, serviceIds, addressId or address1/lat/lng, coupon, paymentType,
 * and as it moves on startedAt, workedSeconds, matFees, miscFees, note, walletDeduction, review.
 */
final class Bookings {
    private Bookings() {
    }

    /** Whether the booking's status is one of these. */
    static boolean in(JsonNode booking, String... statuses) {
        return Arrays.asList(statuses).contains(booking.path("statCode").asText());
    }

    /** What each status means, as the bookings list shows it. */
    static String statusText(String status) {
        switch (status) {
            case "1": return "Requested";
            case "2": return "Accepted";
            case "3": return "Rejected";
            case "4": return "Cancelled";
            case "5": return "On the way";
            case "21": return "Arrived";
            case "6": return "Started";
            case "7": return "Completed";
            case "9": return "Cancelled with fees";
            case "11": return "Saved";
            case "22": return "Cancelled by the provider";
            default: return "Status " + status;
        }
    }

    /** One more than the largest bid of all bookings. */
    static String nextBid(State state) {
        long max = 1000;
        for (JsonNode c : state.list("customers"))
            for (JsonNode b : c.path("bookings"))
                max = Math.max(max, b.path("bid").asLong());
        return String.valueOf(max + 1);
    }

    /** The provider's slots not taken by a booking on that date (yyyy-MM-dd). */
    static ArrayNode freeSlots(State state, JsonNode provider, String date) {
        ArrayNode free = Json.MAPPER.createArrayNode();
        for (JsonNode slot : provider.path("slots")) {
            boolean taken = false;
            for (JsonNode c : state.list("customers"))
                for (JsonNode b : c.path("bookings"))
                    taken |= b.path("providerId").asText().equals(provider.path("id").asText())
                            && b.path("slotId").asText().equals(slot.path("id").asText())
                            && b.path("date").asText().equals(date) && !in(b, "3", "4", "9", "22");
            if (!taken)
                free.addObject().put("sid", slot.path("id").asText()).put("from", clock(slot.path("from").asText()))
                        .put("to", clock(slot.path("to").asText()));
        }
        return free;
    }

    /**
     * The providers of a category within providerRadiusKm of the point, nearest first, as the
     * socket lists them (i, n, d in metres, rat, amt, lt, lg, pid); with a date, only those with a
     * free slot that day.
     */
    static ArrayNode providersNear(State state, String categoryId, double lat, double lng, String date) {
        ArrayNode mas = Json.MAPPER.createArrayNode();
        for (JsonNode p : state.list("providers")) {
            double km = State.distanceKm(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble());
            boolean ofCategory = false;
            for (JsonNode id : p.path("categoryIds"))
                ofCategory |= id.asText().equals(categoryId);
            if (!ofCategory || km > state.seed.path("providerRadiusKm").asDouble()
                    || !date.isEmpty() && freeSlots(state, p, date).isEmpty())
                continue;
            ObjectNode m = Json.MAPPER.createObjectNode();
            m.put("pid", p.path("id").asText());
            m.put("n", p.path("firstName").asText() + " " + p.path("lastName").asText());
            m.put("i", picture(p));
            m.put("d", String.valueOf(Math.round(km * 1000)));
            m.put("rat", p.path("rating").asText());
            m.put("amt", p.path("hourlyPrice").asText());
            m.put("lt", p.path("lat").asText());
            m.put("lg", p.path("lng").asText());
            int at = 0;
            while (at < mas.size() && mas.get(at).path("d").asLong() <= Math.round(km * 1000))
                at++;
            mas.insert(at, m);
        }
        return mas;
    }

    /** A provider's picture URL. */
    static String picture(JsonNode provider) {
        return "https://api.provider.example/pics/providers/" + provider.path("image").asText();
    }

    /** The booking of the customer with this bid, or null. */
    static ObjectNode of(ObjectNode customer, String bid) {
        return State.find(customer.path("bookings"), "bid", String.valueOf(bid));
    }

    /**
     * One booking with every field the status, tracking and invoice screens read (all strings):
     * BookingStatusResponse's and InvoiceResponse's, the invoice as fdata.
     */
    static ObjectNode details(State state, ObjectNode customer, JsonNode b) {
        JsonNode p = provider(state, b), cat = category(state, b);
        String status = b.path("statCode").asText();
        ObjectNode r = Json.MAPPER.createObjectNode();
        r.put("bid", b.path("bid").asText());
        r.put("status", status);
        r.put("cat_name", name(state, b));
        r.put("apptDate", LocalDate.parse(b.path("date").asText()).format(DateTimeFormatter.ofPattern("MM-dd-yyyy")));
        r.put("apptTime", b.path("slotId").asText().isEmpty() ? time(b, p) : clock(time(b, p)));
        r.put("pid", p.path("id").asText());
        r.put("fName", p.path("firstName").asText(company(state, b).path("name").asText()));
        r.put("lName", p.path("lastName").asText());
        r.put("pPic", p.isMissingNode() ? "" : picture(p));
        r.put("mobile", p.path("phone").asText().replaceFirst("^0", "")); // the card dials "0" + mobile
        r.put("rating", p.path("rating").asText("0"));
        r.put("price_min", b.path("hourlyAmount").asText(cat.path("priceMin").asText("0")));
        r.put("can_fees", cat.path("cancellationFees").asText(company(state, b).path("cancellationFees").asText("0")));
        JsonNode address = address(customer, b);
        r.put("addr1", address.path("address1").asText());
        r.put("apptLat", address.path("lat").asText());
        r.put("apptLong", address.path("lng").asText());
        boolean started = b.has("startedAt");
        long seconds = "6".equals(status) ? System.currentTimeMillis() / 1000 - b.path("startedAt").asLong()
                : b.path("workedSeconds").asLong();
        r.put("show_timer", started || b.has("workedSeconds") ? "1" : "0");
        r.put("timer", String.valueOf(seconds));
        r.put("timer_status", "6".equals(status) ? "1" : "0");
        JsonNode reason = State.find(state.list("cancelReasons"), "id", b.path("cancelReasonId").asText());
        r.put("cancel_reason", reason == null ? b.path("cancelReason").asText() : reason.path("msg").asText());
        r.put("dispute_msg", b.path("disputeMsg").asText());
        r.put("dispute_mngt_msg", b.path("disputeReply").asText());
        ArrayNode services = r.putArray("services");
        double servicesTotal = 0;
        for (JsonNode id : b.path("serviceIds")) {
            JsonNode s = State.find(state.list("services"), "id", id.asText());
            if (s != null) {
                services.addObject().put("sname", s.path("name").asText()).put("sprice", s.path("price").asText());
                servicesTotal += s.path("price").asDouble();
            }
        }
        r.set("fdata", invoice(state, b, cat, servicesTotal));
        return r;
    }

    /**
     * The invoice: services + time fees (the hourly amount per started hour worked for an hourly
     * category, once for a fixed one) + material and misc fees, less the coupon, of which the
     * wallet paid walletDeduction and the rest was paid by cash (1) or card (2).
     */
    static ObjectNode invoice(State state, JsonNode b, JsonNode cat, double servicesTotal) {
        double hourly = b.path("hourlyAmount").asDouble(cat.path("priceMin").asDouble());
        double hours = "hourly".equals(cat.path("serviceCostType").asText())
                ? Math.max(1, Math.ceil(b.path("workedSeconds").asDouble() / 3600)) : 1;
        double time = hourly * hours, mat = b.path("matFees").asDouble(), misc = b.path("miscFees").asDouble();
        double sub = servicesTotal + time + mat + misc;
        JsonNode coupon = State.find(state.list("coupons"), "code", b.path("coupon").asText());
        boolean percent = coupon != null && "percent".equals(coupon.path("type").asText());
        double discount = coupon == null ? 0
                : Math.min(sub, percent ? sub * coupon.path("value").asDouble() / 100 : coupon.path("value").asDouble());
        double total = sub - discount, wallet = b.path("walletDeduction").asDouble();
        ObjectNode f = Json.MAPPER.createObjectNode();
        f.put("time_fees", money(time));
        f.put("mat_fees", money(mat));
        f.put("misc_fees", money(misc));
        f.put("sub_total_cust", money(sub));
        f.put("coupon_discount", money(discount));
        f.put("coupon_type", coupon == null ? "0" : percent ? "1" : "2");
        f.put("coupon_per", percent ? money(coupon.path("value").asDouble()) : "0");
        f.put("total_pro", money(total));
        f.put("wallet_deduction", money(wallet));
        f.put("paid_amount", money(total - wallet));
        f.put("payment_type", b.path("paymentType").asText("1"));
        f.put("pro_note", b.path("note").asText());
        f.put("sign_url", "");
        return f;
    }

    /** An amount as the app shows it: "150" or "12.5". */
    static String money(double amount) {
        double r = Math.round(amount * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    static JsonNode provider(State state, JsonNode b) {
        JsonNode p = State.find(state.list("providers"), "id", b.path("providerId").asText());
        return p == null ? Json.MAPPER.missingNode() : p;
    }

    static JsonNode category(State state, JsonNode b) {
        JsonNode c = State.find(state.list("categories"), "id", b.path("categoryId").asText());
        return c == null ? Json.MAPPER.missingNode() : c;
    }

    static JsonNode company(State state, JsonNode b) {
        JsonNode c = State.find(state.list("companies"), "id", b.path("companyId").asText());
        return c == null ? Json.MAPPER.missingNode() : c;
    }

    /** The category's (or company's) name, or the one the booking was made with. */
    static String name(State state, JsonNode b) {
        return category(state, b).path("name").asText(company(state, b).path("name").asText(b.path("categoryName").asText()));
    }

    /** The booking's time: its slot's start, else the time it was made for. */
    static String time(JsonNode b, JsonNode provider) {
        JsonNode slot = State.find(provider.path("slots"), "id", b.path("slotId").asText());
        return slot == null ? b.path("time").asText() : slot.path("from").asText();
    }

    /** A time of day (HH:mm) as the app reads slot times: 12-hour with a lower-case am/pm ("01:00 pm"). */
    static String clock(String time) {
        return LocalTime.parse(time).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)).toLowerCase(Locale.US);
    }

    /** The job address: the customer's saved address it names, else the one sent with it. */
    static JsonNode address(ObjectNode customer, JsonNode b) {
        JsonNode a = State.find(customer.path("addresses"), "id", b.path("addressId").asText());
        return a == null ? b : a;
    }
}

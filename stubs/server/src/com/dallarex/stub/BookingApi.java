package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalTime;

/**
 * Booking: a category's, company's or group's services, a provider's details and
 * free slots, promo codes, creating, saving and cancelling a booking, and offering it to providers
 * over the LiveBooking and LaterBooking channels (the provider's answer comes from the control
 * endpoint). Statuses: 1 requested, 2 accepted, 3 rejected, 4 cancelled, 5 on the way, 21 arrived,
 * 6 started, 7 completed, 9 cancelled with a fee, 11 saved, 22 cancelled by the provider.
 */
final class BookingApi {
    private final State state;

    BookingApi(State state) {
        this.state = state;
    }

    void register(Router r, Sockets sockets) {
        r.post("/api/public/categoryDescription", this::categoryDescription);
        r.post("/api/public/getMasterDetails", this::getMasterDetails);
        r.post("/api/public/checkCoupon", this::checkCoupon);
        r.post("/api/public/liveBooking", this::liveBooking);
        r.post("/api/public/saveBooking", this::saveBooking);
        r.post("/api/public/cancelAppointment", this::cancelAppointment);
        // The app stops its countdown on any LiveBooking reply: only an offer that cannot be made
        // is answered (err "1", msg); the provider's answer comes as CustomerStatus.
        sockets.on("LiveBooking", (token, data) -> {
            String error = offer(state.sessions.get(token), data);
            if (error != null)
                sockets.send(token, "LiveBooking", Json.MAPPER.createObjectNode().put("err", "1").put("msg", error));
        });
        sockets.on("LaterBooking", (token, data) -> offer(state.sessions.get(token), data));
    }

    /**
     * cat_id or company_id, [group_id]: the name, info, faqs, cost type, payment methods, whether
     * the customer's job point is covered, and the groups (or the one group) with their services;
     * a company's groups also list their services as items.
     */
    private Object categoryDescription(Router.Req req) {
        ObjectNode c = state.customer(req);
        boolean ofCompany = req.param("ent_company_id") != null;
        JsonNode owner = State.find(state.list(ofCompany ? "companies" : "categories"), "id",
                req.param(ofCompany ? "ent_company_id" : "ent_cat_id", ""));
        if (owner == null)
            return Json.reply("1", "1", "This service is not available");
        String groupId = req.param("ent_group_id");
        ObjectNode r = Json.reply("0", "0", owner.path("name").asText());
        r.put("name", owner.path("name").asText());
        r.put("info", owner.path("info").asText());
        r.put("note", owner.path("visitFeesNote").asText());
        r.put("logo", owner.path("logo").asText());
        r.put("cover_image", owner.path("image").asText());
        r.put("service_cost_type", owner.path("serviceCostType").asText("fixed"));
        r.put("available_payment_methods", owner.path("paymentMethods").asInt(3));
        r.put("covered_area", state.covers(owner, c.path("jobLat").asDouble(), c.path("jobLng").asDouble()) ? "1" : "0");
        r.set("faqs", owner.has("faqs") ? owner.get("faqs") : Json.MAPPER.createArrayNode());
        ArrayNode groups = r.putArray("groups");
        for (JsonNode g : state.list("groups")) {
            if (!g.path(ofCompany ? "companyId" : "categoryId").asText().equals(owner.path("id").asText())
                    || groupId != null && !groupId.equals(g.path("id").asText()))
                continue;
            ObjectNode o = groups.addObject();
            o.put("group_id", g.path("id").asText());
            o.put("group_name", g.path("name").asText());
            o.put("cmand", g.path("mandatory").asText());
            o.put("cmult", g.path("multiSelection").asText());
            o.put("icon", g.path("image").asText());
            o.put("visit_fees", owner.path("visitFees").asText());
            o.put("visit_fees_note", owner.path("visitFeesNote").asText());
            o.put("cancellation_fees", owner.path("cancellationFees").asText());
            ArrayNode services = o.putArray("services"), items = ofCompany ? o.putArray("items") : null;
            for (JsonNode s : state.list("services")) {
                if (!s.path("groupId").asText().equals(g.path("id").asText()))
                    continue;
                services.addObject().put("sid", s.path("id").asText()).put("sname", s.path("name").asText())
                        .put("sprice", s.path("price").asText()).put("sdesc", s.path("description").asText())
                        .put("icon", s.path("image").asText()).put("from_price", "0").put("preview_fees", "0")
                        .put("price_before_discount", "").put("serviceFlag", false);
                if (items != null)
                    items.addObject().put("id", s.path("id").asText()).put("name", s.path("name").asText())
                            .put("image", s.path("image").asText()).put("cmult", g.path("multiSelection").asText());
            }
        }
        return r;
    }

    /** pro_id, slot_date: the provider's profile, reviews and the slots still free that day. */
    private Object getMasterDetails(Router.Req req) {
        ObjectNode c = state.customer(req);
        JsonNode p = State.find(state.list("providers"), "id", req.param("ent_pro_id", ""));
        if (p == null)
            return Json.reply("1", "1", "This provider is not available");
        String date = day(req.param("ent_slot_date", ""));
        c.withObjectProperty("slotDates").put(p.path("id").asText(), date); // the day a booking then takes
        ObjectNode r = Json.reply("0", "21", "Provider details");
        r.put("fName", p.path("firstName").asText());
        r.put("lName", p.path("lastName").asText());
        r.put("about", p.path("about").asText());
        r.put("pPic", Bookings.picture(p));
        r.put("rating", p.path("rating").asText());
        r.put("expertise", p.path("expertise").asText());
        ArrayNode images = r.putArray("job_images");
        for (JsonNode i : p.path("jobImages"))
            images.add("https://api.provider.example/pics/jobs/" + i.asText());
        ArrayNode reviews = r.putArray("reviews");
        for (JsonNode v : p.path("reviews"))
            reviews.addObject().put("by", v.path("by").asText()).put("review", v.path("review").asText())
                    .put("rating", v.path("rating").asText()).put("patPic", v.path("image").asText());
        r.set("slots", Bookings.freeSlots(state, p, date));
        return r;
    }

    /** The yyyy-MM-dd a date-time starts with (or its MM-dd-yyyy, as getMasterDetails is sent), else today. */
    static String day(String dateTime) {
        if (dateTime.matches("\\d{2}-\\d{2}-\\d{4}"))
            return dateTime.substring(6) + "-" + dateTime.substring(0, 5);
        return dateTime.matches("\\d{4}-\\d{2}-\\d{2}.*") ? dateTime.substring(0, 10) : LocalDate.now().toString();
    }

    /** coupon, cat_id, company_id: its discount (dtype Percent or Fixed, dis), or errFlag "1" with why not. */
    private Object checkCoupon(Router.Req req) {
        state.customer(req);
        String code = req.param("ent_coupon", "");
        String error = couponError(code, req.param("ent_cat_id", ""), req.param("ent_company_id", ""));
        if (error != null)
            return Json.reply("1", "1", error);
        JsonNode coupon = State.find(state.list("coupons"), "code", code.trim().toUpperCase());
        ObjectNode r = Json.reply("0", "0", "The promo code was applied");
        r.put("dtype", "percent".equals(coupon.path("type").asText()) ? "Percent" : "Fixed");
        r.put("dis", Bookings.money(coupon.path("value").asDouble()));
        return r;
    }

    /** Why the coupon cannot be used for that category or company, or null when it can. */
    String couponError(String code, String categoryId, String companyId) {
        JsonNode coupon = State.find(state.list("coupons"), "code", code.trim().toUpperCase());
        if (coupon == null)
            return "The promo code " + code + " is not valid";
        if (LocalDate.parse(coupon.path("expires").asText()).isBefore(LocalDate.now()))
            return "The promo code " + code + " has expired";
        for (JsonNode id : coupon.path("categoryIds"))
            if (id.asText().equals(categoryId))
                return null;
        for (JsonNode id : coupon.path("companyIds"))
            if (id.asText().equals(companyId))
                return null;
        return "The promo code " + code + " does not apply to this service";
    }

    /**
     * Creates the booking (status 1) from what the confirmation screen sends: btype (5 a company
     * booking, cat_id then its group or the company), cat_id, cat_name, proid and slot_id (a slot
     * on date_time's day, else the day last asked for that provider), a1, a2, lat, long, services
     * (the chosen services as JSON), job_details, job_imgs (photo count), coupon, pymt (1 cash, 2
     * card) and card_id, hourly_amt, total, warranty_status. Returns its bid and pid.
     */
    private Object liveBooking(Router.Req req) throws Exception {
        ObjectNode c = state.customer(req);
        String btype = req.param("ent_btype", ""), catId = req.param("ent_cat_id", "");
        String pid = req.param("ent_proid", ""), slotId = req.param("ent_slot_id", "");
        double lat = State.number(req.param("ent_lat", "")), lng = State.number(req.param("ent_long", ""));
        JsonNode group = State.find(state.list("groups"), "id", catId);
        JsonNode company = "5".equals(btype) ? State.find(state.list("companies"), "id",
                group != null && group.has("companyId") ? group.path("companyId").asText() : catId) : null;
        JsonNode owner = company != null ? company : State.find(state.list("categories"), "id", catId);
        if (owner == null)
            return Json.reply("1", "1", "Please choose a service first");
        if (!state.covers(owner, lat, lng))
            return Json.reply("1", "1", "We do not serve this area yet");
        if ("1".equals(owner.path("requireJobDetails").asText()) && req.param("ent_job_details", "").trim().isEmpty())
            return Json.reply("1", "1", "Please describe the job");
        String coupon = req.param("ent_coupon", "").trim().toUpperCase();
        String couponError = coupon.isEmpty() ? null : couponError(coupon, catId, company == null ? "" : company.path("id").asText());
        if (couponError != null)
            return Json.reply("1", "1", couponError);
        JsonNode p = State.find(state.list("providers"), "id", pid);
        if (!pid.isEmpty() && p == null)
            return Json.reply("1", "1", "This provider is not available");
        String dateTime = req.param("ent_date_time", "");
        String date = dateTime.isEmpty() && p != null ? c.path("slotDates").path(pid).asText(day("")) : day(dateTime);
        if (p != null && !slotId.isEmpty() && State.find(Bookings.freeSlots(state, p, date), "sid", slotId) == null)
            return Json.reply("1", "1", "This slot was just taken, please choose another");
        String payment = req.param("ent_pymt", "1");
        if ("2".equals(payment) && State.find(c.path("cards"), "id", req.param("ent_card_id", "")) == null)
            return Json.reply("1", "1", "Please choose one of your cards");
        ObjectNode b = Json.MAPPER.createObjectNode();
        b.put("bid", Bookings.nextBid(state));
        b.put("statCode", "1");
        b.put("btype", btype);
        b.put(company != null ? "companyId" : "categoryId", owner.path("id").asText());
        b.put("categoryName", req.param("ent_cat_name", owner.path("name").asText()));
        b.put("providerId", pid);
        b.put("slotId", slotId);
        b.put("date", date);
        b.put("time", dateTime.length() >= 16 ? dateTime.substring(11, 16) : LocalTime.now().withSecond(0).withNano(0).toString());
        ArrayNode serviceIds = b.putArray("serviceIds");
        for (JsonNode s : Json.MAPPER.readTree(req.param("ent_services", "[]")))
            serviceIds.add(s.path("sid").asText());
        b.put("address1", req.param("ent_a1", ""));
        b.put("address2", req.param("ent_a2", ""));
        b.put("lat", lat);
        b.put("lng", lng);
        b.put("jobDetails", req.param("ent_job_details", ""));
        b.put("jobImages", (int) State.number(req.param("ent_job_imgs", "0")));
        b.put("coupon", coupon);
        b.put("paymentType", payment);
        b.put("cardId", req.param("ent_card_id", ""));
        b.put("hourlyAmount", State.number(req.param("ent_hourly_amt", "")));
        b.put("total", req.param("ent_total", ""));
        b.put("warranty", req.param("ent_warranty_status", "0"));
        c.withArrayProperty("bookings").add(b);
        ObjectNode r = Json.reply("0", "0", "Your booking was created");
        r.put("bid", b.path("bid").asText());
        r.put("pid", pid);
        return r;
    }

    /**
     * bid, proid: offers the customer's requested (1) or saved (11) booking to that provider, who
     * answers through the control endpoint; returns why not, or null.
     */
    private String offer(ObjectNode c, JsonNode data) {
        ObjectNode b = c == null ? null : Bookings.of(c, data.path("bid").asText());
        if (b == null)
            return "This booking was not found";
        if (!Bookings.in(b, "1", "11"))
            return "This booking is " + Bookings.statusText(b.path("statCode").asText()).toLowerCase();
        String pid = data.path("proid").asText();
        if (!pid.isEmpty() && State.find(state.list("providers"), "id", pid) == null)
            return "This provider is not available";
        b.put("statCode", "1");
        b.put("offeredTo", pid);
        return null;
    }

    /** bid: a requested booking no provider took is kept as saved (11), to send again later. */
    private Object saveBooking(Router.Req req) {
        ObjectNode b = Bookings.of(state.customer(req), req.param("ent_bid"));
        if (b == null || !"1".equals(b.path("statCode").asText()))
            return Json.reply("1", "1", "Only a booking waiting for a provider can be saved");
        b.put("statCode", "11");
        b.remove("offeredTo");
        return Json.reply("0", "0", "Your booking was saved, you can send it again from your bookings");
    }

    /**
     * bid, reason (a cancel reason's id, or empty): cancels it; once the provider is on the way
     * (5, 21, 6) the category's or company's cancellation fee is taken from the wallet (status 9).
     */
    private Object cancelAppointment(Router.Req req) {
        ObjectNode c = state.customer(req);
        ObjectNode b = Bookings.of(c, req.param("ent_bid"));
        if (b == null)
            return Json.reply("1", "1", "This booking was not found");
        String message = cancel(state, c, b, req.param("ent_reason", ""));
        return message == null ? Json.reply("1", "1", "This booking can no longer be cancelled") : Json.reply("0", "0", message);
    }

    /** Cancels the booking; returns the message to show, or null when it can no longer be cancelled. */
    static String cancel(State state, ObjectNode c, ObjectNode b, String reasonId) {
        if (!Bookings.in(b, "1", "2", "11", "5", "21", "6"))
            return null;
        b.put("cancelReasonId", reasonId);
        b.remove("offeredTo");
        if (Bookings.in(b, "1", "2", "11")) {
            b.put("statCode", "4");
            return "Your booking was cancelled";
        }
        double fee = Bookings.category(state, b).path("cancellationFees")
                .asDouble(Bookings.company(state, b).path("cancellationFees").asDouble());
        b.put("statCode", "9");
        b.put("cancelFees", fee);
        c.put("balance", c.path("balance").asDouble() - fee);
        return "Your booking was cancelled; a cancellation fee of " + Bookings.money(fee) + " "
                + state.seed.path("currency").asText() + " was taken from your wallet";
    }
}

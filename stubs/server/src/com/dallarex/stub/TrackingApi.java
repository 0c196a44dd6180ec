package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tracking: the bookings list, one booking's details and invoice, cancel reasons,
 * the cancelBooking channel, reviews, the chat (history and the Message channel) and Google
 * directions between two points.
 */
final class TrackingApi {
    static final DateTimeFormatter UTC_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final State state;

    TrackingApi(State state) {
        this.state = state;
    }

    void register(Router r, Sockets sockets) {
        r.post("/api/public/getSlaveAppts", this::getSlaveAppts);
        r.post("/api/public/getAppointmentDetails", this::getAppointmentDetails);
        r.post("/api/public/getCancellationReson", req -> {
            state.customer(req);
            ObjectNode reply = Json.reply("0", "0", "Cancel reasons");
            reply.set("data", state.list("cancelReasons"));
            return reply;
        });
        r.post("/api/public/updateSlaveReview", this::updateSlaveReview);
        r.post("/api/public/getallMessages", this::getallMessages);
        r.get("/maps/api/directions/json", this::directions);
        // Sent after cancelAppointment succeeded: cancels the booking if it is not cancelled yet.
        sockets.on("cancelBooking", (token, data) -> {
            ObjectNode c = state.sessions.get(token);
            ObjectNode b = c == null ? null : Bookings.of(c, data.path("bid").asText());
            if (b != null)
                BookingApi.cancel(state, c, b, data.path("can_reason").asText());
        });
        // msgtype (0 text, 1 image file name, 2 "lat,lng"), payload, bid, msgid, currdt: kept with the booking.
        sockets.on("Message", (token, data) -> {
            ObjectNode c = state.sessions.get(token);
            ObjectNode b = c == null ? null : Bookings.of(c, data.path("bid").asText());
            if (b != null)
                message(b, "2", data.path("msgtype").asText("0"), data.path("payload").asText(), data.path("msgid").asText(),
                        data.path("currdt").asText(now()));
        });
    }

    /** The current UTC time as the chat sends it. */
    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(UTC_TIME);
    }

    /** Adds a chat message (usertype 1 provider, 2 customer) to the booking; returns it as MessageData (err "2": the chat shows only such messages as they come). */
    static ObjectNode message(ObjectNode b, String userType, String type, String payload, String id, String dt) {
        return b.withArrayProperty("messages").addObject().put("bid", b.path("bid").asText()).put("msgid", id)
                .put("msgtype", type).put("payload", payload).put("usertype", userType).put("deliver", "1")
                .put("err", "2").put("dt", dt);
    }

    /**
     * page_index (from 0): the balance, the ongoing (5, 21, 6, and 2 from its day on) and upcoming
     * (1, and 2 before its day) bookings, and one page of the past ones (saved ones, 11, among
     * them), newest first.
     */
    private Object getSlaveAppts(Router.Req req) {
        ObjectNode c = state.customer(req);
        int page = (int) State.number(req.param("ent_page_index", "0")), size = state.seed.path("pageSize").asInt(10);
        List<JsonNode> ongoing = new ArrayList<>(), upcoming = new ArrayList<>(), past = new ArrayList<>();
        for (JsonNode b : c.path("bookings")) {
            boolean due = !LocalDate.parse(b.path("date").asText()).isAfter(LocalDate.now());
            if (Bookings.in(b, "5", "21", "6") || Bookings.in(b, "2") && due)
                ongoing.add(b);
            else if (Bookings.in(b, "1", "2"))
                upcoming.add(b);
            else
                past.add(b);
        }
        Comparator<JsonNode> byDate = Comparator.comparing(b -> b.path("date").asText() + Bookings.time(b, Bookings.provider(state, b)));
        ongoing.sort(byDate);
        upcoming.sort(byDate);
        past.sort(byDate.reversed());
        ObjectNode r = Json.reply("0", "0", "Your bookings");
        r.put("balance", Bookings.money(c.path("balance").asDouble()));
        rows(r.putArray("ongoing_appts"), c, ongoing);
        rows(r.putArray("upcoming_appts"), c, upcoming);
        rows(r.putArray("past_appts"), c, past.subList(Math.min(past.size(), page * size), Math.min(past.size(), (page + 1) * size)));
        return r;
    }

    /** The bookings as rows of the list (PastBooking). */
    private void rows(ArrayNode rows, ObjectNode c, List<JsonNode> bookings) {
        for (JsonNode b : bookings) {
            ObjectNode d = Bookings.details(state, c, b);
            String amount = Bookings.in(b, "7") ? d.path("fdata").path("total_pro").asText()
                    : Bookings.in(b, "9") ? Bookings.money(b.path("cancelFees").asDouble()) : "";
            rows.addObject().put("bid", d.path("bid").asText()).put("pPic", d.path("pPic").asText())
                    .put("fname", (d.path("fName").asText() + " " + d.path("lName").asText()).trim())
                    .put("apntTime", d.path("apptTime").asText()).put("apntDate", b.path("date").asText())
                    .put("apptLat", d.path("apptLat").asText()).put("apptLong", d.path("apptLong").asText())
                    .put("statCode", d.path("status").asText()).put("cat_name", d.path("cat_name").asText())
                    .put("cat_id", b.path("categoryId").asText(b.path("companyId").asText()))
                    .put("status", Bookings.statusText(d.path("status").asText())).put("isHeader", false)
                    .put("amount", amount);
        }
    }

    /** bid: the booking's details and invoice (errNum 21, as the status and invoice screens expect). */
    private Object getAppointmentDetails(Router.Req req) {
        ObjectNode c = state.customer(req);
        ObjectNode b = Bookings.of(c, req.param("ent_bid"));
        if (b == null)
            return Json.reply("1", "1", "This booking was not found");
        ObjectNode r = Json.reply("0", "21", "Booking details");
        r.setAll(Bookings.details(state, c, b));
        return r;
    }

    /**
     * bid, rating_num, review_msg: the review of a completed booking, added to the provider's
     * reviews and rating; the booking then leaves NotReviewedAppts.
     */
    private Object updateSlaveReview(Router.Req req) {
        ObjectNode c = state.customer(req);
        ObjectNode b = Bookings.of(c, req.param("ent_bid"));
        if (b == null || !Bookings.in(b, "7"))
            return Json.reply("1", "1", "Only a completed booking can be reviewed");
        if (b.has("review"))
            return Json.reply("1", "1", "This booking was already reviewed");
        ObjectNode review = Json.MAPPER.createObjectNode().put("by", c.path("firstName").asText())
                .put("rating", req.param("ent_rating_num", "0")).put("review", req.param("ent_review_msg", ""))
                .put("image", c.path("image").asText());
        b.set("review", review);
        JsonNode p = Bookings.provider(state, b);
        if (p instanceof ObjectNode) {
            ArrayNode reviews = ((ObjectNode) p).withArrayProperty("reviews");
            reviews.insert(0, review);
            double sum = 0;
            for (JsonNode v : reviews)
                sum += v.path("rating").asDouble();
            ((ObjectNode) p).put("rating", Math.round(sum / reviews.size() * 10) / 10.0);
        }
        return Json.reply("0", "0", "Thank you for your review");
    }

    /** bid: the booking's chat, oldest first (errNum 21). */
    private Object getallMessages(Router.Req req) {
        ObjectNode b = Bookings.of(state.customer(req), req.param("ent_bid"));
        if (b == null)
            return Json.reply("1", "1", "This booking was not found");
        ObjectNode r = Json.reply("0", "21", "Messages");
        r.set("messages", b.has("messages") ? b.get("messages") : Json.MAPPER.createArrayNode());
        return r;
    }

    /**
     * GET origin=lat,lng, destination=lat,lng: one route of two steps, along the meridian and then
     * the parallel, each an encoded polyline.
     */
    private Object directions(Router.Req req) {
        String[] o = req.param("origin", "0,0").split(","), d = req.param("destination", "0,0").split(",");
        double[] from = {State.number(o[0]), State.number(o.length > 1 ? o[1] : "")};
        double[] to = {State.number(d[0]), State.number(d.length > 1 ? d[1] : "")};
        double[] corner = {to[0], from[1]};
        ObjectNode r = Json.MAPPER.createObjectNode().put("status", "OK");
        ArrayNode steps = r.putArray("routes").addObject().putArray("legs").addObject().putArray("steps");
        steps.addObject().putObject("polyline").put("points", encode(from, corner));
        steps.addObject().putObject("polyline").put("points", encode(corner, to));
        return r;
    }

    /** Google's encoded polyline of the points (lat, lng pairs). */
    static String encode(double[]... points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[] {lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    s.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return s.toString();
    }
}

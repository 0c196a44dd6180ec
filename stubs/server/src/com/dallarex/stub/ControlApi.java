package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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

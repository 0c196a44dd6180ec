package com.dallarex.stub;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The control endpoint, for a person or a test: plays the parts no server here can, the phone's
 * SMS inbox and (as later jobs need them) the provider side, through POST /control/<action>.
 * Reached at http://localhost/control/... (any host the server answers will do).
 */
final class ControlApi {
    private final State state;

    ControlApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.get("/control/sms", this::sms);
        r.post("/control/version", this::version);
        r.post("/control/reset", req -> {
            state.reset();
            return Json.reply("0", "0", "State reset to the seed");
        });
        // Provider-side actions go here, one each: r.post("/control/<action>", this::<action>);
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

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
        // Provider-side actions go here, one each: r.post("/control/<action>", this::<action>);
    }

    /** GET /control/sms?phone=...: the last code sent to that phone, in any of its forms. */
    private Object sms(Router.Req req) {
        String phone = req.param("phone");
        String code = state.sms.get(State.phoneKey(phone));
        if (code == null)
            return Json.reply("1", "1", "No SMS sent to " + phone);
        ObjectNode r = Json.reply("0", "0", "Last SMS code");
        r.put("phone", phone);
        r.put("code", code);
        return r;
    }
}

package com.dallarex.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** JSON for the server: the one mapper, and the reply envelope every endpoint of the app reads. */
final class Json {
    static final ObjectMapper MAPPER = new ObjectMapper();

    private Json() {
    }

    /** {errFlag, errNum, errMsg}; errFlag "0" is success to the app, anything else an error. */
    static ObjectNode reply(String errFlag, String errNum, String errMsg) {
        ObjectNode r = MAPPER.createObjectNode();
        r.put("errFlag", errFlag);
        r.put("errNum", errNum);
        r.put("errMsg", errMsg);
        return r;
    }
}

package com.dallarex.stub;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's whole state, in memory: the seed file's tree (read and changed in place by the
 * endpoints) plus what only a running server has. Also the lock every handler runs under.
 */
final class State {
    /** The seed data (see the README's seed format), changed in place as requests arrive. */
    final ObjectNode seed;
    /** SMS inbox: the last code sent to each phone, keyed by phoneKey. */
    final Map<String, String> sms = new HashMap<>();

    State(String seedFile) throws IOException {
        seed = (ObjectNode) Json.MAPPER.readTree(new File(seedFile));
        System.out.println("seed loaded from " + seedFile);
    }

    /**
     * One key for a mobile number in any of the forms the screens send: with or without the
     * leading 0 and with or without the +20 (or 0020) country code; "01001234567" and
     * "+201001234567" both give "1001234567".
     */
    static String phoneKey(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        if (d.startsWith("0020"))
            d = d.substring(4);
        else if (d.startsWith("20") && d.length() == 12)
            d = d.substring(2);
        return d.startsWith("0") ? d.substring(1) : d;
    }
}

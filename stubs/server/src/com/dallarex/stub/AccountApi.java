package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** Account endpoints (job J1 so far): the app version check. */
final class AccountApi {
    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.post("/api/public/version", this::version);
    }

    /**
     * platform, app_version: 161 when app_version is the platform's current version or newer,
     * else 183 (an update is offered) or, below the minimum, 160 (update required); both errors
     * carry the current version's release notes.
     */
    private Object version(Router.Req req) {
        String platform = req.param("platform");
        String appVersion = req.param("app_version");
        JsonNode v = state.seed.path("appVersions").path(String.valueOf(platform));
        if (v.isMissingNode())
            return Json.reply("1", "1", "Unknown platform: " + platform);
        if (appVersion == null || appVersion.isEmpty())
            return Json.reply("1", "1", "app_version is required");
        String current = v.path("current").asText();
        if (compare(appVersion, current) >= 0)
            return Json.reply("0", "161", "The app is up to date");
        boolean forced = compare(appVersion, v.path("minimum").asText()) < 0;
        ObjectNode r = forced
                ? Json.reply("1", "160", "Version " + appVersion + " is no longer supported, please update to " + current)
                : Json.reply("1", "183", "Version " + current + " is available");
        r.put("release_notes", v.path("releaseNotes").asText());
        return r;
    }

    /** Compares dotted versions part by part as numbers ("0.1.9" < "0.1.13"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        String d = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }
}

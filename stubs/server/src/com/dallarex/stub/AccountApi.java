package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Account endpoints: the version check, sign-in, sign-up with its checks and SMS code,
 * forgotten and changed password, sign-out, and the customer's presence on the CustomerStatus
 * channel. The app sends its form fields with an "ent_" prefix.
 */
final class AccountApi {
    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(Router r, Sockets sockets) {
        r.post("/api/public/version", this::version);
        r.post("/api/public/slaveLogin", this::slaveLogin);
        r.post("/api/public/getVerificationCode", this::getVerificationCode);
        r.post("/api/public/verifyPhone", this::verifyPhone);
        r.post("/api/public/checkMobile", this::checkMobile);
        r.post("/api/public/validateEmailZip", this::validateEmailZip);
        r.post("/api/public/verifyCode", this::verifyCode);
        r.post("/api/public/slaveSignup", this::slaveSignup);
        r.post("/api/public/ForgotPasswordWithOtp", req -> forgot(req.param("ent_mobile"), "mobile number"));
        r.post("/api/public/forgotPassword", req -> forgot(req.param("ent_email"), "email"));
        r.post("/api/public/updatePasswordForUser", this::updatePasswordForUser);
        r.post("/api/public/changePassword", this::changePassword);
        r.post("/api/public/logout", this::logout);
        // status "1" while a screen is open (heartbeat), "0" on sign-out: kept as the presence.
        sockets.on("CustomerStatus", (token, data) -> {
            ObjectNode c = state.sessions.get(token);
            if (c != null)
                c.put("online", "1".equals(data.path("status").asText()));
        });
    }

    /** email (the mobile, as the sign-in screen sends it, or an email), password: a new session. */
    private Object slaveLogin(Router.Req req) {
        ObjectNode c = state.customerByLogin(req.param("ent_email"));
        if (c == null)
            return Json.reply("1", "162", "No account is registered with " + req.param("ent_email"));
        if (!c.path("password").asText().equals(req.param("ent_password")))
            return Json.reply("1", "91", "The password is not correct");
        ObjectNode r = signedIn(c, "Signed in");
        r.put("fname", c.path("firstName").asText());
        r.put("lname", c.path("lastName").asText());
        r.put("profilePic", c.path("image").asText());
        r.put("balance", Bookings.money(c.path("balance").asDouble()));
        return r;
    }

    /** A new session for the customer: the fields sign-in and sign-up replies share. */
    private ObjectNode signedIn(ObjectNode c, String message) {
        ObjectNode r = Json.reply("0", "0", message);
        r.put("token", state.signIn(c));
        r.put("CustId", c.path("id").asText());
        r.put("email", c.path("email").asText());
        r.put("chn", "customer_" + c.path("id").asText());
        r.put("coupon", c.path("referralCode").asText());
        r.put("currency", state.seed.path("currency").asText());
        return r;
    }

    /** phone: a 4-digit code to that phone's SMS inbox. */
    private Object getVerificationCode(Router.Req req) {
        String phone = req.param("ent_phone");
        if (State.phoneKey(phone).length() < 6)
            return Json.reply("1", "1", "Enter a valid mobile number");
        state.sendCode(phone);
        return Json.reply("0", "0", "A verification code was sent to " + phone);
    }

    /**
     * phone (a mobile, or the email a reset code went to), code, service_type (1 sign-up, 2 reset):
     * the code must be the last one sent there. Sign-up's number is then verified.
     */
    private Object verifyPhone(Router.Req req) {
        String to = req.param("ent_phone");
        String code = state.sms.get(State.inboxKey(to));
        if (code == null || !code.equals(req.param("ent_code")))
            return Json.reply("1", "1", "The verification code is not correct");
        if ("1".equals(req.param("ent_service_type")))
            state.verified.add(State.inboxKey(to));
        return Json.reply("0", "0", "Verified");
    }

    /** phone: refused when already registered. */
    private Object checkMobile(Router.Req req) {
        if (state.customerByLogin(req.param("ent_phone")) != null)
            return Json.reply("1", "1", "This mobile number is already registered");
        return Json.reply("0", "0", "The mobile number is available");
    }

    /** email: refused when already registered. */
    private Object validateEmailZip(Router.Req req) {
        String email = req.param("ent_email", "");
        if (!email.contains("@") || state.customerByLogin(email) != null)
            return Json.reply("1", "1", email.contains("@") ? "This email is already registered" : "Enter a valid email");
        return Json.reply("0", "0", "The email is available");
    }

    /** coupon: accepted when it is a customer's referral code. */
    private Object verifyCode(Router.Req req) {
        if (referrer(req.param("ent_coupon")) == null)
            return Json.reply("1", "1", "This referral code is not valid");
        return Json.reply("0", "0", "The referral code is valid");
    }

    private ObjectNode referrer(String code) {
        return code == null || code.isEmpty() ? null : State.find(state.list("customers"), "referralCode", code.toUpperCase());
    }

    /**
     * first/last name, email, country_code, mobile (verified by its code), password, referral_code:
     * creates the customer, with a referral code of its own, and signs it in.
     */
    private Object slaveSignup(Router.Req req) {
        String mobile = req.param("ent_mobile"), email = req.param("ent_email");
        if (!state.verified.contains(State.phoneKey(mobile)))
            return Json.reply("1", "1", "The mobile number is not verified");
        if (state.customerByLogin(mobile) != null || state.customerByLogin(email) != null)
            return Json.reply("1", "1", "This mobile number or email is already registered");
        String referral = req.param("ent_referral_code");
        if (referral != null && !referral.isEmpty() && referrer(referral) == null)
            return Json.reply("1", "1", "This referral code is not valid");
        ArrayNode customers = state.list("customers");
        ObjectNode c = customers.addObject();
        c.put("id", State.nextId(customers, "id"));
        c.put("firstName", req.param("ent_first_name"));
        c.put("lastName", req.param("ent_last_name", ""));
        c.put("email", email);
        c.put("countryCode", req.param("ent_country_code"));
        c.put("phone", mobile);
        c.put("password", req.param("ent_password"));
        String code;
        do
            code = state.randomText(7, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        while (referrer(code) != null);
        c.put("referralCode", code);
        c.put("referredBy", referral == null ? "" : referral.toUpperCase());
        c.put("image", "");
        c.put("balance", 0);
        c.putArray("addresses");
        c.putArray("cards");
        c.putArray("bookings");
        state.verified.remove(State.phoneKey(mobile));
        return signedIn(c, "Welcome, " + c.path("firstName").asText());
    }

    /** A password reset code to the inbox of a registered mobile or email. */
    private Object forgot(String to, String what) {
        if (to == null || state.customerByLogin(to) == null)
            return Json.reply("1", "66", "No account is registered with this " + what);
        state.sendCode(to);
        return Json.reply("0", "0", "A code was sent to " + to);
    }

    /** mobile (or email), code, pass: the code sent there sets the account's new password. */
    private Object updatePasswordForUser(Router.Req req) {
        String to = req.param("ent_mobile");
        ObjectNode c = state.customerByLogin(to);
        String code = state.sms.get(State.inboxKey(to));
        if (c == null || code == null || !code.equals(req.param("ent_code")))
            return Json.reply("1", "1", "The verification code is not correct");
        state.sms.remove(State.inboxKey(to));
        c.put("password", req.param("ent_pass"));
        return Json.reply("0", "0", "Your password was changed");
    }

    /** old_pass, pass: the signed-in customer's new password. */
    private Object changePassword(Router.Req req) {
        ObjectNode c = state.customer(req);
        if (!c.path("password").asText().equals(req.param("ent_old_pass")))
            return Json.reply("1", "1", "The old password is not correct");
        c.put("password", req.param("ent_pass"));
        return Json.reply("0", "0", "Your password was changed");
    }

    /** Ends the session. */
    private Object logout(Router.Req req) {
        state.customer(req);
        state.sessions.remove(req.param("ent_sess_token"));
        return Json.reply("0", "0", "Signed out");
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

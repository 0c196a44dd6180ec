/*
 * Serves profile, promotion and help endpoints from the in-memory state; each handler that calls
 * state.customer is refused with errNum 7 when the session token is not live. updateProfile
 * changes the customer node in place, then answers through profile. promotionMessages orders the
 * seed's messages newest first by comparing date text, then returns one page. Page routes are made
 * from the seed's pages keys once, at registration.
 */
package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * Profile and more: the profile, the promotion messages (paged), the help topics
 * and the seed's pages (terms, help).
 */
final class ProfileApi {
    private final State state;

    ProfileApi(State state) {
        this.state = state;
    }

    void register(Router r) {
        r.post("/api/public/getProfile", req -> profile(state.customer(req), "33", "Your profile"));
        r.post("/api/public/updateProfile", this::updateProfile);
        r.post("/api/public/promotionMessages", this::promotionMessages);
        r.post("/api/public/support", req -> {
            ObjectNode reply = Json.reply("0", "0", "Help topics");
            reply.set("support", state.list("supportTopics"));
            return reply;
        });
        // The seed's pages (terms, help): plain HTML.
        state.seed.path("pages").fieldNames().forEachRemaining(page -> r.get("/api/public/" + page, req ->
                new Router.Raw(200, "text/html; charset=utf-8", state.seed.path("pages").path(page).asText().getBytes(StandardCharsets.UTF_8))));
    }

    /** The profile: fName (the full name), email, phone, pPic, currency; under the given errNum. */
    private ObjectNode profile(ObjectNode c, String errNum, String message) {
        ObjectNode r = Json.reply("0", errNum, message);
        r.put("fName", (c.path("firstName").asText() + " " + c.path("lastName").asText()).trim());
        r.put("email", c.path("email").asText());
        r.put("phone", c.path("countryCode").asText() + State.phoneKey(c.path("phone").asText()));
        r.put("pPic", c.path("image").asText());
        r.put("currency", state.seed.path("currency").asText());
        return r;
    }

    /**
     * first_name (the full name), last_name, email, phone, [profile_pic]: the new name, picture and,
     * unless another customer has them, email and phone (errNum 54).
     */
    private Object updateProfile(Router.Req req) {
        ObjectNode c = state.customer(req);
        String name = req.param("ent_first_name", "").trim();
        if (name.isEmpty())
            return Json.reply("1", "1", "Please enter your name");
        for (String field : new String[] {"ent_email", "ent_phone"}) {
            ObjectNode other = state.customerByLogin(req.param(field, ""));
            if (other != null && other != c)
                return Json.reply("1", "1", req.param(field) + " belongs to another account");
        }
        c.put("firstName", name);
        c.put("lastName", req.param("ent_last_name", ""));
        if (!req.param("ent_email", "").isEmpty())
            c.put("email", req.param("ent_email"));
        if (State.phoneKey(req.param("ent_phone", "")).length() >= 6)
            c.put("phone", req.param("ent_phone"));
        if (req.param("ent_profile_pic") != null)
            c.put("image", req.param("ent_profile_pic"));
        return profile(c, "54", "Your profile was updated");
    }

    /**
     * page (from 1): the promotion messages, newest first, a page at a time (current_page,
     * last_page); expired when their coupon is.
     */
    private Object promotionMessages(Router.Req req) {
        state.customer(req);
        int page = Math.max(1, (int) State.number(req.param("page", "1"))), size = state.seed.path("pageSize").asInt(10);
        ArrayNode all = Json.MAPPER.createArrayNode();
        for (JsonNode m : state.list("promotionMessages")) {
            int at = 0;
            while (at < all.size() && all.get(at).path("date").asText().compareTo(m.path("date").asText()) >= 0)
                at++;
            JsonNode coupon = State.find(state.list("coupons"), "code", m.path("coupon").asText());
            all.insert(at, Json.MAPPER.createObjectNode().put("title", m.path("title").asText())
                    .put("description", m.path("description").asText()).put("date", m.path("date").asText())
                    .put("coupon", m.path("coupon").asText()).put("image", m.path("image").asText())
                    .put("expired", coupon != null && LocalDate.parse(coupon.path("expires").asText()).isBefore(LocalDate.now()) ? 1 : 0));
        }
        ObjectNode r = Json.reply("0", "0", "Promotion messages");
        r.put("current_page", page);
        r.put("last_page", Math.max(1, (all.size() + size - 1) / size));
        ArrayNode data = r.putArray("data");
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++)
            data.add(all.get(i));
        return r;
    }
}

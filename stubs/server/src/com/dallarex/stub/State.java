package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The server's whole state, in memory: the seed file's tree (read and changed in place by the
 * endpoints) plus what only a running server has. Also the lock every handler runs under.
 */
final class State {
    /** The seed data (see the README's seed format), changed in place as requests arrive. */
    final ObjectNode seed;
    /** Inbox: the last code sent to each phone or email, keyed by inboxKey. */
    final Map<String, String> sms = new HashMap<>();
    /** Phones (inboxKey) whose code was checked by verifyPhone, as sign-up requires. */
    final Set<String> verified = new HashSet<>();
    /** Files uploaded to S3, by path (/bucket/key). */
    final Map<String, Router.Raw> files = new HashMap<>();
    /** Live sessions: token -> customer. A customer's token ends when it signs in again or out. */
    final Map<String, ObjectNode> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final String seedFile;

    State(String seedFile) throws IOException {
        this.seedFile = seedFile;
        seed = Json.MAPPER.createObjectNode();
        reset();
    }

    /** Back to the seed file's state: no sessions, empty inbox, no uploads. */
    void reset() throws IOException {
        seed.removeAll();
        seed.setAll((ObjectNode) Json.MAPPER.readTree(new File(seedFile)));
        for (JsonNode n : seed.findParents("dayOffset")) // seed dates are days from today
            ((ObjectNode) n).put("date", LocalDate.now().plusDays(n.path("dayOffset").asLong()).toString());
        sms.clear();
        verified.clear();
        sessions.clear();
        files.clear();
        System.out.println("seed loaded from " + seedFile);
    }

    /** A top-level array of the seed, made empty when the seed has none. */
    ArrayNode list(String key) {
        return seed.has(key) ? (ArrayNode) seed.get(key) : seed.putArray(key);
    }

    /** The element of an array whose field has this text value, or null. */
    static ObjectNode find(JsonNode array, String field, String value) {
        for (JsonNode n : array)
            if (n.path(field).asText().equals(value))
                return (ObjectNode) n;
        return null;
    }

    /** The customer signed in with the request's ent_sess_token; refuses with errNum 7 otherwise. */
    ObjectNode customer(Router.Req req) {
        ObjectNode c = sessions.get(String.valueOf(req.param("ent_sess_token")));
        if (c == null)
            throw new Router.Refused(Json.reply("1", "7", "Your session has ended, please sign in again"));
        return c;
    }

    /** The customer with this mobile (in any of its forms) or email, or null. */
    ObjectNode customerByLogin(String login) {
        String key = inboxKey(login);
        for (JsonNode c : list("customers"))
            if (key.equals(phoneKey(c.path("phone").asText())) || key.equals(c.path("email").asText().toLowerCase()))
                return (ObjectNode) c;
        return null;
    }

    /** The customer's live session token (its socket's), or null. */
    String tokenOf(JsonNode customer) {
        for (Map.Entry<String, ObjectNode> e : sessions.entrySet())
            if (e.getValue() == customer)
                return e.getKey();
        return null;
    }

    /** The customer that has the booking with this bid, or null. */
    ObjectNode ownerOf(String bid) {
        for (JsonNode c : list("customers"))
            if (find(c.path("bookings"), "bid", String.valueOf(bid)) != null)
                return (ObjectNode) c;
        return null;
    }

    /** Starts a new session for the customer, ending the ones it had; returns the token. */
    String signIn(ObjectNode customer) {
        sessions.values().removeIf(c -> c == customer);
        String token = randomText(32, "0123456789abcdef");
        sessions.put(token, customer);
        return token;
    }

    /** A code of 4 digits put in the inbox of that phone or email. */
    String sendCode(String to) {
        String code = randomText(4, "0123456789");
        sms.put(inboxKey(to), code);
        System.out.println("SMS to " + to + ": " + code);
        return code;
    }

    String randomText(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++)
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    /** One more than the largest numeric id of the array's elements (field "id" or "bid"). */
    static String nextId(JsonNode array, String field) {
        long max = 0;
        for (JsonNode n : array)
            max = Math.max(max, n.path(field).asLong());
        return String.valueOf(max + 1);
    }

    /** Distance in km between two points (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The seed area nearest the point. */
    ObjectNode nearestArea(double lat, double lng) {
        ObjectNode best = null;
        for (JsonNode a : list("areas"))
            if (best == null || distanceKm(lat, lng, a.path("lat").asDouble(), a.path("lng").asDouble())
                    < distanceKm(lat, lng, best.path("lat").asDouble(), best.path("lng").asDouble()))
                best = (ObjectNode) a;
        return best;
    }

    /** Whether one of the areas a category or company lists (areaIds) holds the point. */
    boolean covers(JsonNode categoryOrCompany, double lat, double lng) {
        for (JsonNode id : categoryOrCompany.path("areaIds")) {
            JsonNode a = find(list("areas"), "id", id.asText());
            if (a != null && distanceKm(lat, lng, a.path("lat").asDouble(), a.path("lng").asDouble()) <= a.path("radiusKm").asDouble())
                return true;
        }
        return false;
    }

    /** Whether any category or company is offered at the point. */
    boolean covered(double lat, double lng) {
        for (String key : new String[] {"categories", "companies"})
            for (JsonNode n : list(key))
                if (covers(n, lat, lng))
                    return true;
        return false;
    }

    /** A form field as a number; 0 when absent or not a number. */
    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An email (lower case) for an email, else the phoneKey. */
    static String inboxKey(String to) {
        return to != null && to.contains("@") ? to.trim().toLowerCase() : phoneKey(to);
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

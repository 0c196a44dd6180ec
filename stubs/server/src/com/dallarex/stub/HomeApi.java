package com.dallarex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Home and addresses: the home blocks for a point, notify me, search, the customer's
 * addresses, coverage and providers over the UpdateCustomer channel, and Google's reverse
 * geocoding made from the seed's named areas.
 */
final class HomeApi {
    private final State state;

    HomeApi(State state) {
        this.state = state;
    }

    void register(Router r, Sockets sockets) {
        r.post("/api/public/customerHome", this::customerHome);
        r.post("/api/public/notifyMe", this::notifyMe);
        r.post("/api/public/search", this::search);
        r.post("/api/public/GetCustomerAddress", req -> addresses(state.customer(req), "112", "Your addresses"));
        r.post("/api/public/AddCustomerAddress", this::addCustomerAddress);
        r.post("/api/public/DeleteCustomerAddress", this::deleteCustomerAddress);
        r.get("/maps/api/geocode/json", this::geocode);
        sockets.on("UpdateCustomer", (token, data) -> {
            ObjectNode c = state.sessions.get(token);
            if (c != null) // the job point, for the calls that send none (categoryDescription)
                c.put("jobLat", data.path("lat").asDouble()).put("jobLng", data.path("long").asDouble());
            sockets.send(token, "UpdateCustomer", updateCustomer(data));
        });
    }

    /**
     * latitude, longitude: blocks of the categories and companies offered there (with a block of
     * groups for each), banners, balance, currency, enableCreditCard; errNum "31" with
     * NotReviewedAppts while a completed booking awaits its review.
     */
    private Object customerHome(Router.Req req) {
        ObjectNode c = state.customer(req);
        double lat = State.number(req.param("ent_latitude", "")), lng = State.number(req.param("ent_longitude", ""));
        c.put("jobLat", lat).put("jobLng", lng);
        ArrayNode notReviewed = Json.MAPPER.createArrayNode();
        for (JsonNode b : c.path("bookings"))
            if ("7".equals(b.path("statCode").asText()) && !b.has("review"))
                notReviewed.add(Bookings.details(state, c, b));
        ObjectNode r = notReviewed.isEmpty() ? Json.reply("0", "30", "Home") : Json.reply("0", "31", "Please rate your last booking");
        r.set("NotReviewedAppts", notReviewed);
        r.put("currency", state.seed.path("currency").asText());
        r.put("balance", Bookings.money(c.path("balance").asDouble()));
        r.put("enableCreditCard", state.seed.path("enableCreditCard").asInt());
        r.set("banners", state.list("banners"));
        ArrayNode blocks = r.putArray("blocks");
        ArrayNode categories = block(blocks, "categories", "Services", null, null);
        ArrayNode companies = block(blocks, "companies", "Companies", null, null);
        for (JsonNode cat : state.list("categories"))
            if (state.covers(cat, lat, lng)) {
                item(categories, cat, cat.path("image").asText());
                groups(block(blocks, "groups", cat.path("name").asText(), "category_id", cat), "categoryId", cat);
            }
        for (JsonNode co : state.list("companies"))
            if (state.covers(co, lat, lng)) {
                item(companies, co, co.path("logo").asText()).put("visit_fees", co.path("visitFees").asText())
                        .put("visit_fees_note", co.path("visitFeesNote").asText())
                        .put("cancellation_fees", co.path("cancellationFees").asText());
                groups(block(blocks, "company", co.path("name").asText(), "company_id", co), "companyId", co);
            }
        for (int i = blocks.size() - 1; i >= 0; i--)
            if (blocks.get(i).path("items").isEmpty())
                blocks.remove(i);
        return r;
    }

    /** A block of the home screen: title, type and, for groups, the id of their category or company. */
    private static ArrayNode block(ArrayNode blocks, String type, String title, String idKey, JsonNode owner) {
        ObjectNode b = blocks.addObject().put("title", title).put("type", type);
        if (idKey != null)
            b.put(idKey, owner.path("id").asText());
        return b.putArray("items");
    }

    private static ObjectNode item(ArrayNode items, JsonNode n, String image) {
        return items.addObject().put("id", n.path("id").asText()).put("name", n.path("name").asText())
                .put("image", image).put("soon", n.path("soon").asInt());
    }

    private void groups(ArrayNode items, String ownerKey, JsonNode owner) {
        for (JsonNode g : state.list("groups"))
            if (g.path(ownerKey).asText().equals(owner.path("id").asText()))
                item(items, g, g.path("image").asText()).put("cmult", g.path("multiSelection").asText());
    }

    /** lat, long, address: records the wish to be served there. */
    private Object notifyMe(Router.Req req) {
        ObjectNode c = state.customer(req);
        state.list("notifyRequests").addObject().put("customerId", c.path("id").asText())
                .put("lat", State.number(req.param("ent_lat", ""))).put("lng", State.number(req.param("ent_long", "")))
                .put("address", req.param("ent_address", ""));
        return Json.reply("0", "0", "Thank you, we will let you know when we serve this area");
    }

    /** latitude, longitude, keyword: the services of the categories offered there whose name holds it. */
    private Object search(Router.Req req) {
        double lat = State.number(req.param("ent_latitude", "")), lng = State.number(req.param("ent_longitude", ""));
        String keyword = req.param("ent_keyword", "").trim().toLowerCase();
        ObjectNode r = Json.reply("0", "0", "Search results");
        r.put("covered_area", state.covered(lat, lng) ? "1" : "0");
        ArrayNode results = r.putArray("results");
        for (JsonNode s : state.list("services")) {
            JsonNode g = State.find(state.list("groups"), "id", s.path("groupId").asText());
            JsonNode cat = g == null ? null : State.find(state.list("categories"), "id", g.path("categoryId").asText());
            if (cat != null && state.covers(cat, lat, lng) && !keyword.isEmpty()
                    && s.path("name").asText().toLowerCase().contains(keyword))
                results.addObject().put("id", s.path("id").asText()).put("name", s.path("name").asText())
                        .put("price", s.path("price").asText()).put("category_id", cat.path("id").asText())
                        .put("category_name", cat.path("name").asText())
                        .put("cost_type", cat.path("serviceCostType").asText());
        }
        return r;
    }

    /** The customer's addresses as addlist, under the given errNum (112 list, 113 deleted, 111 added). */
    private Object addresses(ObjectNode c, String errNum, String message) {
        ObjectNode r = Json.reply("0", errNum, message);
        ArrayNode list = r.putArray("addlist");
        for (JsonNode a : c.path("addresses")) {
            ObjectNode o = list.addObject();
            o.put("addressid", a.path("id").asText());
            o.put("address1", a.path("address1").asText());
            o.put("address2", a.path("address2").asText());
            o.put("area", state.nearestArea(a.path("lat").asDouble(), a.path("lng").asDouble()).path("name").asText());
            o.put("houseno", a.path("houseno").asText());
            o.put("tag", a.path("tag").asText());
            o.put("type", a.path("type").asText());
            o.put("addresstype", a.path("tag").asText());
            o.put("latitude", a.path("lat").asText());
            o.put("longitude", a.path("lng").asText());
        }
        return r;
    }

    /** address1, address2, suite_num, tag_address, latitude, longitude, type: a new address, listed last. */
    private Object addCustomerAddress(Router.Req req) {
        ObjectNode c = state.customer(req);
        ArrayNode list = c.withArrayProperty("addresses");
        ObjectNode a = list.addObject();
        a.put("id", State.nextId(list, "id"));
        a.put("address1", req.param("ent_address1", ""));
        a.put("address2", req.param("ent_address2", ""));
        a.put("houseno", req.param("ent_suite_num", ""));
        a.put("tag", req.param("ent_tag_address", ""));
        a.put("type", req.param("ent_type", "3"));
        a.put("lat", State.number(req.param("ent_latitude", "")));
        a.put("lng", State.number(req.param("ent_longitude", "")));
        return addresses(c, "111", "The address was saved");
    }

    /** addressid: removes that address of the customer (its bookings keep a copy). */
    private Object deleteCustomerAddress(Router.Req req) {
        ObjectNode c = state.customer(req);
        JsonNode a = State.find(c.path("addresses"), "id", req.param("ent_addressid", ""));
        if (a == null)
            return Json.reply("1", "1", "No such address");
        for (JsonNode b : c.path("bookings")) // bookings keep the address they were made for
            if (b.path("addressId").asText().equals(a.path("id").asText()))
                ((ObjectNode) b).put("address1", a.path("address1").asText()).put("lat", a.path("lat").asDouble())
                        .put("lng", a.path("lng").asDouble()).remove("addressId");
        ((ArrayNode) c.get("addresses")).remove(indexOf(c.get("addresses"), a));
        return addresses(c, "113", "The address was deleted");
    }

    static int indexOf(JsonNode array, JsonNode element) {
        for (int i = 0; i < array.size(); i++)
            if (array.get(i) == element)
                return i;
        return -1;
    }

    /**
     * lat, long, btype (4: providers free on the day dt), catid, pid: {msg: types offered at the
     * point (the chosen category first), masArr (providers of each type near it, in the same
     * order), is_filtered (a category was chosen), track (where provider pid is, d in metres)}.
     * No types: the point is not covered.
     */
    ObjectNode updateCustomer(JsonNode d) {
        double lat = d.path("lat").asDouble(), lng = d.path("long").asDouble();
        String catId = d.path("catid").asText("");
        String date = d.path("btype").asInt() == 4 && d.path("dt").asText().length() >= 10 ? d.path("dt").asText().substring(0, 10) : "";
        ObjectNode msg = Json.MAPPER.createObjectNode();
        ArrayNode types = msg.putArray("types"), masArr = msg.putArray("masArr");
        msg.put("is_filtered", !catId.isEmpty());
        for (JsonNode cat : state.list("categories")) {
            if (!state.covers(cat, lat, lng))
                continue;
            int at = cat.path("id").asText().equals(catId) ? 0 : types.size();
            types.insert(at, Json.MAPPER.createObjectNode().put("type_id", cat.path("id").asText())
                    .put("can_fees", cat.path("cancellationFees").asText()).put("price_min", cat.path("priceMin").asText())
                    .put("ftype", cat.path("serviceCostType").asText())
                    .put("require_job_details", cat.path("requireJobDetails").asText("0")));
            ObjectNode mas = Json.MAPPER.createObjectNode().put("tid", cat.path("id").asText());
            mas.set("mas", Bookings.providersNear(state, cat.path("id").asText(), lat, lng, date));
            masArr.insert(at, mas);
        }
        JsonNode p = State.find(state.list("providers"), "id", d.path("pid").asText());
        if (p != null)
            msg.set("track", track(p, lat, lng));
        ObjectNode r = Json.MAPPER.createObjectNode();
        r.set("msg", msg);
        return r;
    }

    /** Where the provider is: lt, lg, pid and d, its distance in metres from the point. */
    static ObjectNode track(JsonNode p, double lat, double lng) {
        return Json.MAPPER.createObjectNode().put("lt", p.path("lat").asDouble()).put("lg", p.path("lng").asDouble())
                .put("pid", p.path("id").asText())
                .put("d", Math.round(State.distanceKm(lat, lng, p.path("lat").asDouble(), p.path("lng").asDouble()) * 1000));
    }

    /**
     * GET latlng=lat,lng: the nearest seed area's name (with "Near" when the point lies outside
     * it) and city, as address components; status ZERO_RESULTS and no results farther than three
     * of its radii.
     */
    private Object geocode(Router.Req req) {
        String[] ll = req.param("latlng", "0,0").split(",");
        double lat = State.number(ll[0]), lng = State.number(ll.length > 1 ? ll[1] : "");
        ObjectNode area = state.nearestArea(lat, lng);
        double km = State.distanceKm(lat, lng, area.path("lat").asDouble(), area.path("lng").asDouble());
        double radius = area.path("radiusKm").asDouble();
        if (km > 3 * radius)
            return Json.MAPPER.createObjectNode().put("status", "ZERO_RESULTS").set("results", Json.MAPPER.createArrayNode());
        String name = (km <= radius ? "" : "Near ") + area.path("name").asText();
        ObjectNode r = Json.MAPPER.createObjectNode().put("status", "OK");
        ObjectNode result = r.putArray("results").addObject();
        result.put("formatted_address", name + ", " + area.path("city").asText());
        ArrayNode parts = result.putArray("address_components");
        parts.addObject().put("long_name", name).put("short_name", name).putArray("types").add("sublocality");
        parts.addObject().put("long_name", area.path("city").asText()).put("short_name", area.path("city").asText())
                .putArray("types").add("locality");
        return r;
    }
}

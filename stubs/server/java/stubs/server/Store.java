/*
 * Stand-in for the app's web-service back end (test scope): the in-memory store behind StubServer.
 * It is loaded from stubs/server/store.json and answers the core calls (POST /Subscriber/<Name>)
 * and the metadata calls (GET /<Resource>/SystemId/<id>/<Name>/<value>/...) over JsonObjects in
 * the shapes the client (sdk.tordavia.webservice) reads. Sign-in checks the data file's login and
 * password as given; billing is unpaid unless a test marks a product paid (StubServer.markPaid).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

class Store {

    /** A fault as the client reads it: {"Fault": {Code, Message, Severity, Type, Subcode}}. */
    static class Fault extends RuntimeException {
        final int code, subcode;
        final String type;
        Fault(int code, int subcode, String type, String message) {
            super(message);
            this.code = code; this.subcode = subcode; this.type = type;
        }
        Fault(int code, String type, String message) { this(code, 0, type, message); }
        JsonObject toJson() {
            JsonObject f = new JsonObject();
            f.addProperty("Code", code);
            f.addProperty("Message", getMessage());
            f.addProperty("Severity", 4);
            f.addProperty("Type", type);
            f.addProperty("Subcode", subcode);
            JsonObject r = new JsonObject();
            r.add("Fault", f);
            return r;
        }
    }

    static class Session { String id; int type; Integer sub; String device; long expires; }
    static class Device { String id, key, serial, nickname; Integer sub; }
    static class Ent { int productId, planId, lockerId; long created, modified; }
    static class Progress { int seconds; boolean complete; long date; }
    static class Sub {
        JsonObject info;
        final Map<Integer, Ent> locker = new LinkedHashMap<>();
        final Map<Integer, Long> favourites = new LinkedHashMap<>();
        final Map<Integer, Long> queue = new LinkedHashMap<>();
        final Map<Integer, Progress> progress = new HashMap<>();
        final Map<Integer, Integer> ratings = new HashMap<>();
        final List<JsonObject> wishlists = new ArrayList<>();
        final List<JsonObject> orders = new ArrayList<>();
        final List<JsonObject> interactions = new ArrayList<>();
    }

    private static final String[] THUMB_KEYS = {"Id", "Name", "IndexName", "StructureType", "SeasonId", "SeasonName",
            "SeasonNumber", "SeriesId", "SeriesName", "EpisodeNumber", "ReferenceDate", "ThumbnailUrl", "ImageUrl", "ShortDescription",
            "ExternalId", "HtmlTarget", "SeriesHtmlTarget", "SeasonHtmlTarget", "GuidanceRatings"};
    private static final String[] PLAN_THUMB_KEYS = {"Id", "Name", "Description", "Currency", "ListAmount",
            "ChargeAmount", "Subscription", "AvailabilityStart", "AvailabilityEnd"};

    final JsonObject data;
    final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, JsonObject> media = new HashMap<>();
    final Map<Integer, Integer> categoryParent = new HashMap<>();
    final Map<Integer, Sub> subs = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Integer> viewRefs = new HashMap<>();
    final Map<String, Integer> couponUses = new HashMap<>();
    final Set<Integer> paidProducts = new HashSet<>();
    final long sessionMillis;
    int nextId = 5000;

    Store() {
        try (InputStreamReader r = new InputStreamReader(
                Store.class.getResourceAsStream("store.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/store.json not on the class path", e);
        }
        sessionMillis = data.get("SessionMinutes").getAsLong() * 60000L;
        for (JsonElement e : data.getAsJsonArray("Products")) products.put(id(e), e.getAsJsonObject());
        // Each plan's action lists the Android capabilities of its kind: stream (20) or download (1).
        for (JsonObject p : products.values()) for (JsonElement pl : arr(p, "PricingPlans"))
            for (JsonElement a : arr(pl.getAsJsonObject(), "DeliveryCapabilityActions")) {
                JsonArray dcs = new JsonArray();
                for (int dc : num(a.getAsJsonObject(), "Code") == 1 ? new int[]{256, 257, 260, 261} : new int[]{254, 255, 258, 259, 331}) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Code", dc);
                    dcs.add(o);
                }
                a.getAsJsonObject().add("DeliveryCapabilities", dcs);
            }
        for (JsonElement e : data.getAsJsonArray("Media")) media.put(id(e), e.getAsJsonObject());
        indexCategories(data.getAsJsonArray("Categories"), null);
        for (JsonElement e : data.getAsJsonArray("Coupons"))
            couponUses.put(str(e.getAsJsonObject(), "Code").toUpperCase(), e.getAsJsonObject().get("Uses").getAsInt());
        for (JsonElement e : data.getAsJsonArray("Subscribers")) {
            Sub s = new Sub();
            s.info = e.getAsJsonObject();
            for (JsonElement l : arr(s.info, "_Locker")) {
                JsonObject lo = l.getAsJsonObject();
                grant(s, lo.get("ProductId").getAsInt(), lo.get("PricingPlanId").getAsInt(), millis(lo.get("Created")));
            }
            for (JsonElement f : arr(s.info, "_Favorites")) s.favourites.put(num(f.getAsJsonObject(), "ProductId"), millis(f.getAsJsonObject().get("Created")));
            for (JsonElement q : arr(s.info, "_Queue")) s.queue.put(num(q.getAsJsonObject(), "ProductId"), millis(q.getAsJsonObject().get("Created")));
            subs.put(id(e), s);
        }
    }

    private void indexCategories(JsonArray cats, Integer parent) {
        for (JsonElement c : cats) {
            categoryParent.put(id(c), parent);
            indexCategories(arr(c.getAsJsonObject(), "Children"), id(c));
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    static int id(JsonElement e) { return e.getAsJsonObject().get("Id").getAsInt(); }
    static boolean has(JsonObject o, String k) { return o != null && o.has(k) && !o.get(k).isJsonNull(); }
    static String str(JsonObject o, String k) { return has(o, k) ? o.get(k).getAsString() : null; }
    static Integer num(JsonObject o, String k) { return has(o, k) ? o.get(k).getAsInt() : null; }
    static boolean bool(JsonObject o, String k) { return has(o, k) && o.get(k).getAsBoolean(); }
    static JsonObject obj(JsonObject o, String k) { return has(o, k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null; }
    static JsonArray arr(JsonObject o, String k) { return has(o, k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }
    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsInt());
        return l;
    }
    static List<String> strs(JsonObject o, String k) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsString());
        return l;
    }
    static JsonArray toArray(Collection<?> items) { return new Gson().toJsonTree(items).getAsJsonArray(); }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
    /** Dates come in as epoch millis (the client's DateSerializer) or as ISO strings (the data file). */
    static long millis(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsLong();
        String s = e.getAsString();
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(s).getTime();
            } catch (Exception ignored) { }
        }
        throw new Fault(118, "InvalidProperty", "Unreadable date: " + s);
    }

    /** A deep copy without the server's own "_" keys. */
    static JsonElement clean(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                if (!m.getKey().startsWith("_")) c.add(m.getKey(), clean(m.getValue()));
            return c;
        }
        if (e.isJsonArray()) {
            JsonArray c = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) c.add(clean(x));
            return c;
        }
        return e;
    }
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (has(src, k)) o.add(k, clean(src.get(k)));
        return o;
    }

    JsonObject product(Integer id) {
        JsonObject p = id == null ? null : products.get(id);
        if (p == null) throw new Fault(920, "ProductNotFound", "Product " + id + " not found.");
        return p;
    }
    JsonObject thumb(int productId) { return pick(product(productId), THUMB_KEYS); }
    JsonObject plan(JsonObject product, Integer planId) {
        for (JsonElement e : arr(product, "PricingPlans"))
            if (planId == null ? bool(e.getAsJsonObject(), "Default") : id(e) == planId) return e.getAsJsonObject();
        if (planId == null && arr(product, "PricingPlans").size() > 0) return arr(product, "PricingPlans").get(0).getAsJsonObject();
        throw new Fault(1004, 100402, "ContentNotAvailable", "Pricing plan " + planId + " not found.");
    }
    Integer productByReference(String ref) {
        if (ref == null) return null;
        for (JsonObject p : products.values()) {
            if (ref.equals(str(p, "ExternalId"))) return id(p);
            for (JsonElement r : arr(p, "ExternalReferences")) if (ref.equals(str(r.getAsJsonObject(), "Value"))) return id(p);
        }
        return null;
    }
    static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }
    String base(String host) { return "https://" + (host == null ? "services.localhost:" + StubServer.PORT : host); }

    // ---------------------------------------------------------------- sessions, entitlements

    Session session(JsonObject req, String headerSession, boolean needSubscriber) {
        String sid = str(req, "SessionId");
        if (sid == null || sid.isEmpty()) sid = headerSession;
        if (sid == null || sid.isEmpty()) throw new Fault(27, "InvalidRequest", "The requested API requires a session.");
        Session s = sessions.get(sid);
        if (s == null) throw new Fault(114, "SessionNotFound", "Session " + sid + " was not found.");
        if (s.expires < System.currentTimeMillis()) {
            sessions.remove(sid);
            throw new Fault(109, "SessionExpired", "Session " + sid + " has expired.");
        }
        s.expires = System.currentTimeMillis() + sessionMillis;
        if (needSubscriber && s.sub == null)
            throw new Fault(117, 11705, "AccessDenied", "The session has no signed-in subscriber.");
        return s;
    }
    /** The session of a call that a guest (no session yet: a fresh install browsing) may make too. */
    Session guest(JsonObject req, String headerSession) {
        return lower(str(req, "SessionId")).isEmpty() && lower(headerSession).isEmpty() ? null : session(req, headerSession, false);
    }
    Sub sub(Session s) { return s == null || s.sub == null ? null : subs.get(s.sub); }

    Session newSession(int type, Integer sub, String device) {
        Session s = new Session();
        s.id = UUID.randomUUID().toString();
        s.type = type; s.sub = sub; s.device = device;
        s.expires = System.currentTimeMillis() + sessionMillis;
        sessions.put(s.id, s);
        return s;
    }
    void expireAll() { for (Session s : sessions.values()) s.expires = 0; }

    Sub signIn(String login, String password) {
        for (Sub s : subs.values()) {
            if (login.equalsIgnoreCase(str(s.info, "Login"))) {
                if (!str(s.info, "Password").equals(password))
                    throw new Fault(117, 11703, "AccessDenied", "Access denied: the password is not valid.");
                return s;
            }
        }
        throw new Fault(117, 11701, "AccessDenied", "Access denied: login " + login + " does not exist.");
    }

    JsonObject summary(Sub s) {
        JsonObject o = new JsonObject();
        o.addProperty("AccessExpirationMinutes", sessionMillis / 60000);
        if (s != null) {
            o.add("SubscriberId", s.info.get("Id"));
            for (String k : new String[]{"FirstName", "LastName", "Email", "HomeCountry"}) o.add(k, s.info.get(k));
            o.addProperty("ShoppingCartItemCount", 0);
        }
        return o;
    }

    Ent grant(Sub s, int productId, int planId, long when) {
        Ent e = s.locker.get(productId);
        if (e == null) { e = new Ent(); e.lockerId = nextId++; e.created = when; }
        e.productId = productId; e.planId = planId; e.modified = when;
        s.locker.put(productId, e);
        return e;
    }
    /** Expiry of a rental (MaxHoursPostPurchase on the plan), or 0 when it does not expire. */
    long expiry(Ent e) {
        long hours = 0;
        for (JsonElement a : arr(plan(product(e.productId), e.planId), "DeliveryCapabilityActions")) {
            Integer h = num(a.getAsJsonObject(), "MaxHoursPostPurchase");
            if (h != null) hours = Math.max(hours, h);
        }
        return hours == 0 ? 0 : e.created + hours * 3600000L;
    }
    Ent entitlement(Sub s, int productId) {
        Ent e = s == null ? null : s.locker.get(productId);
        if (e == null) return null;
        long x = expiry(e);
        return x != 0 && x < System.currentTimeMillis() ? null : e;
    }
    JsonObject coupon(String code) {
        for (JsonElement e : data.getAsJsonArray("Coupons"))
            if (str(e.getAsJsonObject(), "Code").equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }
    /** The price of a plan after the given coupon codes (null: no coupon applies). */
    Float discounted(int productId, JsonObject plan, List<String> codes) {
        Float best = null;
        for (String c : codes) {
            JsonObject cp = coupon(c);
            if (cp == null || couponUses.getOrDefault(c.toUpperCase(), 0) <= 0 || !ints(cp, "ProductIds").contains(productId)) continue;
            float d = plan.get("ChargeAmount").getAsFloat() * (100 - cp.get("DiscountPercent").getAsInt()) / 100f;
            if (best == null || d < best) best = d;
        }
        return best;
    }

    JsonObject context(Sub s, int productId, List<String> codes) {
        JsonObject p = product(productId);
        JsonObject c = new JsonObject();
        c.addProperty("ProductId", productId);
        Ent e = entitlement(s, productId);
        if (e != null) {
            c.addProperty("EntitledPricingPlanId", e.planId);
            c.addProperty("LockerItemId", e.lockerId);
            JsonArray pols = new JsonArray();
            for (JsonElement a : arr(plan(p, e.planId), "DeliveryCapabilityActions")) {
                JsonObject pol = new JsonObject();
                pol.add("ActionCode", a.getAsJsonObject().get("Code"));
                pol.addProperty("Available", true);
                if (expiry(e) != 0) pol.addProperty("ExpirationDate", iso(expiry(e)));
                pols.add(pol);
            }
            c.add("PurchasePolicies", pols);
        } else {
            JsonArray plans = new JsonArray();
            for (JsonElement pe : arr(p, "PricingPlans")) {
                JsonObject pc = new JsonObject();
                pc.add("Id", pe.getAsJsonObject().get("Id"));
                pc.add("Amount", pe.getAsJsonObject().get("ChargeAmount"));
                Float d = discounted(productId, pe.getAsJsonObject(), codes);
                pc.addProperty("CouponApplied", d != null);
                if (d != null) pc.addProperty("DiscountedAmount", d);
                plans.add(pc);
            }
            c.add("OrderablePricingPlans", plans);
        }
        c.addProperty("Queue", s != null && s.queue.containsKey(productId));
        c.addProperty("Favorite", s != null && s.favourites.containsKey(productId));
        if (s != null && s.ratings.containsKey(productId)) c.addProperty("Rating", s.ratings.get(productId));
        Progress pr = s == null ? null : s.progress.get(productId);
        if (pr != null) {
            c.addProperty("ContentProgressSeconds", pr.seconds);
            int runtime = has(p, "Runtime") ? p.get("Runtime").getAsInt() * 60 : 0;
            c.addProperty("ContentProgressPercentage", runtime == 0 ? 0 : Math.min(100, pr.seconds * 100 / runtime));
            c.addProperty("ContentProgressDate", iso(pr.date));
            c.addProperty("ViewingComplete", pr.complete);
        }
        c.add("NonQualifiedProductIds", new JsonArray());
        // A season (an episodic bundle): the context of each of its episodes.
        JsonArray episodes = new JsonArray();
        for (int ep : ints(p, "_Episodes")) episodes.add(context(s, ep, codes));
        if (episodes.size() > 0) c.add("EpisodicContext", episodes);
        return c;
    }

    // ---------------------------------------------------------------- searching

    /** Sorts, then pages (PageNumber is 1-based) into the response: Products/..., PageCount, RecordCount. */
    static JsonObject page(JsonObject req, List<JsonObject> items, String listKey, Map<Integer, Comparator<JsonObject>> sorts) {
        Integer sortBy = has(req, "SortBy") ? num(req, "SortBy") : num(req, "sortByValue");
        Integer dir = has(req, "SortDirection") ? num(req, "SortDirection") : num(req, "sortDirectionValue");
        Comparator<JsonObject> cmp = sorts.get(sortBy);
        if (cmp != null) {
            items = new ArrayList<>(items);
            items.sort(dir != null && dir == 2 ? cmp.reversed() : cmp);
        }
        int size = has(req, "PageSize") && num(req, "PageSize") > 0 ? num(req, "PageSize") : Math.max(1, items.size());
        int pageNo = has(req, "PageNumber") && num(req, "PageNumber") > 0 ? num(req, "PageNumber") : 1;
        JsonObject r = new JsonObject();
        r.add(listKey, toArray(items.subList(Math.min(items.size(), (pageNo - 1) * size), Math.min(items.size(), pageNo * size))));
        r.addProperty("RecordCount", items.size());
        r.addProperty("PageCount", (items.size() + size - 1) / size);
        return r;
    }
    static Comparator<JsonObject> by(String path) {
        return Comparator.comparing((JsonObject o) -> {
            JsonElement e = o;
            for (String k : path.split("\\.")) e = e != null && e.isJsonObject() && has(e.getAsJsonObject(), k) ? e.getAsJsonObject().get(k) : null;
            return e == null ? "" : e.getAsJsonPrimitive().isNumber() ? String.format("%020.4f", e.getAsDouble()) : lower(e.getAsString());
        });
    }
    boolean inCategory(JsonObject p, List<Integer> cats) {
        for (Integer c : ints(p, "_Categories"))
            for (Integer x = c; x != null; x = categoryParent.get(x)) if (cats.contains(x)) return true;
        return false;
    }
    boolean matches(JsonObject p, String text) {
        return lower(str(p, "Name")).contains(lower(text)) || lower(str(p, "Description")).contains(lower(text))
                || lower(str(p, "Genre")).contains(lower(text));
    }
    List<JsonObject> catalogue(Predicate<JsonObject> keep) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : products.values()) if (keep.test(p)) l.add(p);
        return l;
    }
    static Map<Integer, Comparator<JsonObject>> productSorts(String prefix) {
        Map<Integer, Comparator<JsonObject>> m = new HashMap<>();
        m.put(1, by(prefix + "Name"));
        m.put(2, by(prefix + "ReleaseDate"));
        m.put(3, by(prefix + "PeerRating"));
        return m;
    }
    List<JsonObject> thumbs(List<JsonObject> prods) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : prods) l.add(thumb(id(p)));
        return l;
    }

    // ---------------------------------------------------------------- core calls

    synchronized JsonObject core(String name, JsonObject q, String headerSession, String host) {
        JsonObject r = new JsonObject();
        Session s;
        Sub u;
        switch (name) {
            case "CreateSession": {
                JsonObject dc = obj(q, "DeviceCredentials");
                String devId = has(dc, "DeviceId") ? str(dc, "DeviceId") : str(q, "DeviceId");
                String key = has(dc, "AuthenticationKey") ? str(dc, "AuthenticationKey") : str(q, "AuthenticationKey");
                Sub who = null;
                Device d = null;
                int type = 2;
                if (has(q, "Login") && has(q, "Password")) {
                    who = signIn(str(q, "Login"), str(q, "Password"));
                    type = 5;
                } else if (dc != null && key != null && !key.isEmpty()) {
                    d = devices.get(devId);
                    if (d == null || !d.key.equals(key))
                        throw new Fault(117, 11713, "AccessDenied", "Access denied: the device token is not valid.");
                    who = d.sub == null ? null : subs.get(d.sub);
                    type = 4;
                }
                s = newSession(type, who == null ? null : who.info.get("Id").getAsInt(), d == null ? null : d.id);
                r.addProperty("SessionId", s.id);
                r.addProperty("AuthenticationType", type);
                r.add("Country", data.get("Country"));
                if (d != null) r.addProperty("AuthenticationKey", d.key);
                r.add("SessionSummary", summary(who));
                r.add("GuidanceRatingsCategories", who == null ? new JsonArray() : arr(who.info, "GuidanceRatingsCategories"));
                return r;
            }
            case "RegisterDevice": {
                if (has(q, "Login") && has(q, "Password")) u = signIn(str(q, "Login"), str(q, "Password"));
                else u = sub(session(q, headerSession, true));
                JsonObject pd = obj(q, "PhysicalDevice");
                if (!has(pd, "DeviceId")) throw new Fault(118, "InvalidProperty", "PhysicalDevice.DeviceId is required.");
                Device d = new Device();
                d.id = str(pd, "DeviceId");
                d.key = UUID.randomUUID().toString();
                d.serial = "SN-" + (nextId++);
                d.nickname = str(q, "Nickname");
                d.sub = u.info.get("Id").getAsInt();
                devices.put(d.id, d);
                JsonObject out = pd.deepCopy();
                out.addProperty("AuthenticationKey", d.key);
                out.addProperty("SerialNumber", d.serial);
                r.add("PhysicalDevice", out);
                r.add("SessionSummary", summary(u));
                long count = devices.values().stream().filter(x -> d.sub.equals(x.sub)).count();
                r.addProperty("RemainingDeviceAssociations", Math.max(0, 5 - count));
                if (bool(q, "CreateSession")) r.addProperty("SessionId", newSession(4, d.sub, d.id).id);
                return r;
            }
            case "UnregisterDevice": {
                s = session(q, headerSession, false);
                String devId = has(q, "DeviceId") ? str(q, "DeviceId") : s.device;
                if (devId == null || devices.remove(devId) == null) throw new Fault(806, "DeviceNotFound", "Device " + devId + " not found.");
                sessions.values().removeIf(x -> devId.equals(x.device));
                return r;
            }
            case "Logout":
                s = session(q, headerSession, false);
                sessions.remove(s.id);
                return r;
            case "PingSession":
                session(q, headerSession, false);
                return r;
            case "RetrieveSubscriberContext":
                // The app asks for it at start-up before it has any session: that is an anonymous context.
                u = sub(guest(q, headerSession));
                r.add("GuidanceRatingsCategories", u == null ? new JsonArray() : arr(u.info, "GuidanceRatingsCategories"));
                return r;
            case "ViewContent": {
                s = session(q, headerSession, false);
                u = sub(s);
                if (has(q, "ChannelId")) {
                    // A live channel (ViewContentType 3): its media, when it is free or comes with a product owned.
                    for (JsonElement c : data.getAsJsonArray("Channels")) {
                        JsonObject ch = c.getAsJsonObject();
                        if (!str(obj(ch, "Id"), "Value").equals(str(obj(q, "ChannelId"), "Value"))) continue;
                        if (!bool(ch, "_Free") && !(has(ch, "_EntitledBy") && entitlement(u, num(ch, "_EntitledBy")) != null))
                            throw new Fault(1004, 100404, "ContentNotAvailable", "Not entitled to channel " + str(ch, "Name") + ".");
                        r.addProperty("ContentUrl", base(host) + "/media/" + num(ch, "_Media") + "/master.m3u8");
                        r.add("MediaId", ch.get("_Media"));
                        r.addProperty("ViewContentReference", "vc-" + UUID.randomUUID());
                        return r;
                    }
                    throw new Fault(1004, 100403, "ContentNotAvailable", "Channel not found.");
                }
                Integer pid = has(q, "ProductId") && num(q, "ProductId") != 0 ? num(q, "ProductId") : productByReference(str(q, "ProductExternalReference"));
                if (pid == null || !products.containsKey(pid)) throw new Fault(1004, 100401, "ContentNotAvailable", "Product " + pid + " not found.");
                JsonObject p = products.get(pid);
                Ent e = entitlement(u, pid);
                JsonObject pl = plan(p, has(q, "PricingPlanId") ? num(q, "PricingPlanId") : e != null ? e.planId : null);
                if (e == null && pl.get("ChargeAmount").getAsFloat() > 0)
                    throw new Fault(1004, 100404, "ContentNotAvailable", "Not entitled to product " + pid + ".");
                Integer mid = has(q, "MediaId") ? num(q, "MediaId") : ints(p, "_Media").isEmpty() ? null : ints(p, "_Media").get(0);
                JsonObject m = mid == null ? null : media.get(mid);
                if (m == null) throw new Fault(1004, 100403, "ContentNotAvailable", "Media " + mid + " not found.");
                String ref = "vc-" + UUID.randomUUID();
                viewRefs.put(ref, pid);
                // A download capability (256/257 tablet, 260/261 phone) gets the clip as one file.
                boolean download = has(q, "DeliveryCapability") && Arrays.asList(256, 257, 260, 261).contains(num(q, "DeliveryCapability"));
                r.addProperty("ContentUrl", base(host) + "/media/" + mid + (download ? "/" + mid + ".mp4" : "/master.m3u8"));
                r.addProperty("MediaId", mid);
                r.add("MediaName", m.get("Name"));
                r.addProperty("MediaType", 2);
                r.addProperty("ViewContentReference", ref);
                if (has(q, "DeliveryCapability")) r.add("AssociatedDeliveryCapability", q.get("DeliveryCapability"));
                Progress pr = u == null ? null : u.progress.get(pid);
                r.addProperty("ProgressSeconds", pr == null ? 0 : pr.seconds);
                if (bool(m, "Drm")) r.addProperty("LicenseRequestToken", "lrt-" + UUID.randomUUID());
                JsonArray avail = new JsonArray();
                avail.add(mediaJson(m, host));
                r.add("AvailableMedia", avail);
                return r;
            }
            case "UpdateContentProgress": {
                u = sub(session(q, headerSession, false));
                Integer pid = has(q, "ProductId") ? num(q, "ProductId") : viewRefs.get(str(q, "ViewContentReference"));
                if (pid == null) pid = productByReference(str(q, "ProductExternalReference"));
                product(pid);
                if (u != null) {
                    Progress pr = new Progress();
                    pr.seconds = has(q, "ProgressSeconds") ? num(q, "ProgressSeconds") : 0;
                    pr.complete = bool(q, "ViewingComplete");
                    pr.date = System.currentTimeMillis();
                    u.progress.put(pid, pr);
                }
                return r;
            }
            case "ValidateEntitlements": {
                u = sub(session(q, headerSession, true));
                JsonArray valid = new JsonArray(), invalid = new JsonArray();
                List<JsonObject> asked = new ArrayList<>();
                for (JsonElement x : arr(q, "Entitlements")) asked.add(x.getAsJsonObject());
                if (asked.isEmpty()) for (Ent e : u.locker.values()) {
                    JsonObject x = new JsonObject();
                    x.addProperty("ProductId", e.productId);
                    asked.add(x);
                }
                for (JsonObject x : asked) {
                    Integer pid = has(x, "ProductId") ? num(x, "ProductId") : productByReference(str(x, "ProductExternalReference"));
                    Ent e = pid == null || !products.containsKey(pid) ? null : entitlement(u, pid);
                    JsonObject out = x.deepCopy();
                    if (e != null && (!has(x, "PricingPlanId") || num(x, "PricingPlanId") == e.planId)) {
                        out.addProperty("ProductId", e.productId);
                        out.addProperty("PricingPlanId", e.planId);
                        if (bool(q, "RetrieveLicenseToken")) out.addProperty("LicenseRequestToken", "lrt-" + UUID.randomUUID());
                        valid.add(out);
                    } else invalid.add(out);
                }
                r.add("ValidEntitlements", valid);
                r.add("InvalidEntitlements", invalid);
                return r;
            }
            case "SearchProducts": {
                guest(q, headerSession);
                List<Integer> cats = ints(q, "Categories"), ratings = ints(q, "GuidanceRatings"), people = ints(q, "People");
                String text = str(q, "SearchString"), starts = str(q, "StartsWith"), pname = str(q, "ProductName");
                Float minRating = has(q, "MinimumPeerRating") ? q.get("MinimumPeerRating").getAsFloat() : null;
                List<JsonObject> found = catalogue(p -> (cats.isEmpty() || inCategory(p, cats))
                        && (text == null || matches(p, text))
                        && (starts == null || lower(str(p, "Name")).startsWith(lower(starts)))
                        && (pname == null || lower(str(p, "Name")).equals(lower(pname)))
                        && (minRating == null || (has(p, "PeerRating") && p.get("PeerRating").getAsFloat() >= minRating))
                        && (people.isEmpty() || ints(p, "_People").stream().anyMatch(people::contains))
                        && (ratings.isEmpty() || arr(p, "GuidanceRatings").asList().stream()
                                .anyMatch(g -> ratings.contains(g.getAsJsonObject().get("Code").getAsInt()))));
                r = page(q, found, "Products", productSorts(""));
                JsonArray items = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("Products")) items.add(thumb(id(e)));
                r.add("Products", items);
                JsonArray sugg = new JsonArray();
                if (text != null) for (JsonObject p : found) sugg.add(p.get("Name"));
                r.add("SearchSuggestions", sugg);
                return r;
            }
            case "SearchProductsByChannel": {
                guest(q, headerSession);
                String ch = str(obj(q, "ChannelId"), "Value");
                // A channel names the product it comes with (_EntitledBy).
                Set<Integer> sold = new HashSet<>();
                for (JsonElement c : data.getAsJsonArray("Channels"))
                    if (str(obj(c.getAsJsonObject(), "Id"), "Value").equals(ch) && has(c.getAsJsonObject(), "_EntitledBy"))
                        sold.add(num(c.getAsJsonObject(), "_EntitledBy"));
                List<JsonObject> found = catalogue(p -> sold.contains(id(p)));
                r = page(q, thumbs(found), "Products", productSorts(""));
                JsonArray plans = new JsonArray();
                for (JsonObject p : found) {
                    JsonObject pp = new JsonObject();
                    pp.add("ProductId", p.get("Id"));
                    JsonArray ids = new JsonArray();
                    for (JsonElement pl : arr(p, "PricingPlans")) ids.add(pl.getAsJsonObject().get("Id"));
                    pp.add("PricingPlanIds", ids);
                    plans.add(pp);
                }
                r.add("PricingPlans", plans);
                return r;
            }
            case "SearchProductsByCoupon": {
                session(q, headerSession, false);
                String code = str(q, "RedemptionCode");
                JsonObject cp = code == null ? null : coupon(code);
                if (cp == null) throw new Fault(906, "CouponRedemptionCodeNotFound", "Redemption code " + code + " was not found.");
                if (couponUses.getOrDefault(code.toUpperCase(), 0) <= 0)
                    throw new Fault(1038, "InvalidCouponRedemption", "Redemption code " + code + " has been used up.");
                List<JsonObject> found = new ArrayList<>();
                for (Integer pid : ints(cp, "ProductIds")) found.add(thumb(pid));
                JsonObject sortReq = q.deepCopy();
                sortReq.addProperty("SortBy", 1);
                if (!has(q, "SortDirection")) sortReq.add("SortDirection", q.get("sortByValue"));
                r = page(sortReq, found, "Products", productSorts(""));
                r.add("Coupon", pick(cp, "Code", "Description"));
                return r;
            }
            case "SearchLocker": {
                u = sub(session(q, headerSession, true));
                List<Integer> cats = ints(q, "Categories");
                String text = str(q, "SearchString"), starts = str(q, "StartsWith");
                long since = has(q, "ModifiedSince") ? millis(q.get("ModifiedSince")) : 0;
                List<JsonObject> items = new ArrayList<>();
                for (Ent e : u.locker.values()) {
                    JsonObject p = product(e.productId);
                    if (!bool(q, "IncludeExpired") && entitlement(u, e.productId) == null) continue;
                    if ((!cats.isEmpty() && !inCategory(p, cats)) || (text != null && !matches(p, text))
                            || (starts != null && !lower(str(p, "Name")).startsWith(lower(starts))) || e.modified < since) continue;
                    JsonObject li = new JsonObject();
                    li.addProperty("Id", e.lockerId);
                    li.addProperty("Created", iso(e.created));
                    li.addProperty("Modified", iso(e.modified));
                    li.add("Product", thumb(e.productId));
                    li.add("PricingPlan", pick(plan(p, e.planId), PLAN_THUMB_KEYS));
                    li.add("ProductContext", context(u, e.productId, Collections.emptyList()));
                    items.add(li);
                }
                Map<Integer, Comparator<JsonObject>> sorts = new HashMap<>();
                sorts.put(1, by("Product.Name"));
                sorts.put(2, by("Created"));
                return page(q, items, "LockerItems", sorts);
            }
            case "SearchFavoriteProducts": {
                u = sub(session(q, headerSession, true));
                String text = str(q, "ProductNameSearchString");
                List<JsonObject> items = new ArrayList<>();
                for (Map.Entry<Integer, Long> f : u.favourites.entrySet()) {
                    if (text != null && !lower(str(product(f.getKey()), "Name")).contains(lower(text))) continue;
                    JsonObject fp = new JsonObject();
                    fp.add("Product", thumb(f.getKey()));
                    fp.addProperty("ProductId", f.getKey());
                    fp.addProperty("Created", iso(f.getValue()));
                    fp.add("ProductContext", context(u, f.getKey(), strs(q, "RedemptionCodes")));
                    fp.add("_P", product(f.getKey()));
                    items.add(fp);
                }
                Map<Integer, Comparator<JsonObject>> sorts = productSorts("_P.");
                sorts.put(5, by("Created"));
                r = page(q, items, "FavoriteProducts", sorts);
                for (JsonElement e : r.getAsJsonArray("FavoriteProducts")) e.getAsJsonObject().remove("_P");
                return r;
            }
            case "UpdateFavoriteProducts": {
                u = sub(session(q, headerSession, true));
                for (JsonElement e : arr(q, "FavoriteProductsToAddOrUpdate")) {
                    JsonObject f = e.getAsJsonObject();
                    Integer pid = has(f, "ProductId") ? num(f, "ProductId") : num(obj(f, "Product"), "Id");
                    product(pid);
                    u.favourites.putIfAbsent(pid, System.currentTimeMillis());
                }
                for (Integer pid : ints(q, "FavoriteProductsToRemove")) u.favourites.remove(pid);
                return r;
            }
            case "SearchQueuedProducts": {
                u = sub(session(q, headerSession, true));
                List<JsonObject> items = new ArrayList<>();
                int order = 0;
                for (Map.Entry<Integer, Long> e : u.queue.entrySet()) {
                    JsonObject qp = new JsonObject();
                    qp.add("Product", thumb(e.getKey()));
                    qp.add("ProductContext", context(u, e.getKey(), strs(q, "RedemptionCodes")));
                    qp.addProperty("Created", iso(e.getValue()));
                    qp.addProperty("_Order", order++);
                    items.add(qp);
                }
                Map<Integer, Comparator<JsonObject>> sorts = new HashMap<>();
                sorts.put(1, by("Created"));
                sorts.put(2, by("_Order"));
                r = page(q, items, "QueuedProducts", sorts);
                for (JsonElement e : r.getAsJsonArray("QueuedProducts")) e.getAsJsonObject().remove("_Order");
                r.addProperty("LastUpdated", iso(u.queue.values().stream().max(Long::compare).orElse(0L)));
                r.addProperty("QueueOrdering", 1);
                return r;
            }
            case "UpdateQueuedProducts": {
                u = sub(session(q, headerSession, true));
                for (Integer pid : ints(q, "ProductsToDequeue")) u.queue.remove(pid);
                for (Integer pid : ints(q, "ProductsToEnqueue")) {
                    product(pid);
                    if (u.queue.containsKey(pid)) continue;
                    if (Integer.valueOf(1).equals(num(q, "EnqueueOrderingCode"))) {
                        Map<Integer, Long> old = new LinkedHashMap<>(u.queue);
                        u.queue.clear();
                        u.queue.put(pid, System.currentTimeMillis());
                        u.queue.putAll(old);
                    } else u.queue.put(pid, System.currentTimeMillis());
                }
                return r;
            }
            case "SearchWishlists": {
                u = sub(session(q, headerSession, true));
                String text = str(q, "SearchString");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject w : u.wishlists)
                    if ((bool(q, "IncludeRemoved") || !"Removed".equals(str(w, "StatusName")))
                            && (text == null || lower(str(w, "Name")).contains(lower(text)))) items.add((JsonObject) clean(w));
                Map<Integer, Comparator<JsonObject>> sorts = new HashMap<>();
                sorts.put(1, by("Name"));
                sorts.put(2, by("Created"));
                sorts.put(3, by("Modified"));
                return page(q, items, "Wishlists", sorts);
            }
            case "CreateWishlist": {
                u = sub(session(q, headerSession, true));
                JsonObject w = obj(q, "Wishlist");
                if (!has(w, "Name") || str(w, "Name").trim().isEmpty()) throw new Fault(118, "InvalidProperty", "Wishlist.Name is required.");
                JsonObject nw = pick(w, "Name", "Comments");
                nw.addProperty("Id", nextId++);
                nw.addProperty("Created", iso(System.currentTimeMillis()));
                nw.addProperty("Modified", iso(System.currentTimeMillis()));
                nw.addProperty("StatusName", "Active");
                status(w, nw);
                nw.add("_Products", new JsonArray());
                u.wishlists.add(nw);
                r.add("Wishlist", clean(nw));
                return r;
            }
            case "UpdateWishlist": {
                u = sub(session(q, headerSession, true));
                JsonObject w = obj(q, "Wishlist");
                JsonObject mine = wishlist(u, num(w, "Id"));
                for (String k : new String[]{"Name", "Comments", "StatusName"}) if (has(w, k)) mine.add(k, w.get(k));
                status(w, mine);
                mine.addProperty("Modified", iso(System.currentTimeMillis()));
                r.add("Wishlist", clean(mine));
                return r;
            }
            case "SearchWishlistProducts": {
                u = sub(session(q, headerSession, true));
                JsonObject w = wishlist(u, num(q, "WishlistId"));
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement e : arr(w, "_Products")) {
                    JsonObject wp = e.getAsJsonObject().deepCopy();
                    if (!bool(q, "IncludeRemoved") && "Removed".equals(str(wp, "StatusName"))) continue;
                    int pid = wp.get("ProductId").getAsInt();
                    if (!bool(q, "IncludePurchased") && entitlement(u, pid) != null) continue;
                    wp.add("Product", thumb(pid));
                    wp.add("ProductContext", context(u, pid, strs(q, "RedemptionCodes")));
                    items.add(wp);
                }
                Map<Integer, Comparator<JsonObject>> sorts = new HashMap<>();
                sorts.put(1, by("Created"));
                sorts.put(2, by("Modified"));
                sorts.put(3, by("Priority"));
                sorts.put(4, by("Product.Name"));
                return page(q, items, "WishlistProducts", sorts);
            }
            case "UpdateWishlistProducts": {
                u = sub(session(q, headerSession, true));
                JsonObject w = wishlist(u, num(q, "WishlistId"));
                JsonArray list = w.getAsJsonArray("_Products");
                JsonArray changed = new JsonArray();
                String now = iso(System.currentTimeMillis());
                for (JsonElement e : arr(q, "WishlistProductsToAddOrUpdate")) {
                    JsonObject in = e.getAsJsonObject();
                    Integer pid = has(in, "ProductId") ? num(in, "ProductId") : num(obj(in, "Product"), "Id");
                    product(pid);
                    JsonObject cur = null;
                    for (JsonElement x : list)
                        if ((has(in, "Id") && id(x) == num(in, "Id")) || x.getAsJsonObject().get("ProductId").getAsInt() == pid) cur = x.getAsJsonObject();
                    if (cur == null) {
                        cur = new JsonObject();
                        cur.addProperty("Id", nextId++);
                        cur.addProperty("Created", now);
                        cur.addProperty("PurchasedQuantity", 0);
                        list.add(cur);
                    }
                    cur.addProperty("ProductId", pid);
                    for (String k : new String[]{"Priority", "DesiredQuantity", "Comments", "StatusName"}) if (has(in, k)) cur.add(k, in.get(k));
                    if (!has(cur, "StatusName")) cur.addProperty("StatusName", "Active");
                    status(in, cur);
                    cur.addProperty("Modified", now);
                    JsonObject out = cur.deepCopy();
                    out.add("Product", thumb(pid));
                    changed.add(out);
                }
                List<Integer> remove = ints(q, "WishlistProductsToRemove");
                for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) if (remove.contains(id(it.next()))) it.remove();
                w.addProperty("Modified", now);
                r.add("WishlistProductsToAddOrUpdate", changed);
                return r;
            }
            case "UpdateProductRating": {
                u = sub(session(q, headerSession, true));
                product(num(q, "ProductId"));
                Integer rating = num(q, "Rating");
                if (rating == null || rating < 0 || rating > 5) throw new Fault(118, "InvalidProperty", "Rating must be 0 to 5.");
                u.ratings.put(num(q, "ProductId"), rating);
                return r;
            }
            case "RetrieveProductContext": {
                u = sub(guest(q, headerSession));
                List<Integer> ids = ints(q, "ProductIds");
                if (has(q, "ProductId")) ids.add(0, num(q, "ProductId"));
                Integer byRef = productByReference(str(q, "ProductExternalReference"));
                if (byRef != null) ids.add(byRef);
                if (ids.isEmpty()) throw new Fault(920, "ProductNotFound", "No product given.");
                List<String> codes = strs(q, "RedemptionCodes");
                JsonArray ctxs = new JsonArray();
                for (Integer pid : ids) ctxs.add(context(u, pid, codes));
                r.add("ProductContext", ctxs.get(0));
                r.add("ProductContexts", ctxs);
                JsonArray bad = new JsonArray();
                for (String c : codes) if (coupon(c) == null || couponUses.getOrDefault(c.toUpperCase(), 0) <= 0) bad.add(c);
                r.add("InvalidRedemptionCodes", bad);
                return r;
            }
            case "RetrieveStorefrontPageContext": {
                guest(q, headerSession);
                r.add("Id", q.get("Id"));
                JsonArray pages = new JsonArray(), nonQualified = new JsonArray();
                for (JsonElement pg : data.getAsJsonArray("StorefrontPages")) {
                    pages.add(id(pg));
                    for (Integer pid : pageProducts(pg.getAsJsonObject())) if (!products.containsKey(pid)) nonQualified.add(pid);
                }
                r.add("QualifiedStorefrontPageIds", pages);
                r.add("NonQualifiedProductIds", nonQualified);
                return r;
            }
            case "RetrieveCategoryContext": {
                guest(q, headerSession);
                JsonArray empty = new JsonArray();
                for (Integer c : categoryParent.keySet())
                    if (catalogue(p -> inCategory(p, Collections.singletonList(c))).isEmpty()) empty.add(c);
                r.add("NonQualifiedCategoryIds", empty);
                return r;
            }
            case "RetrievePlaylistContext":
            case "RetrievePersonContext":
                guest(q, headerSession);
                r.add("NonQualifiedProductIds", new JsonArray());
                return r;
            case "RetrieveChannelContext": {
                u = sub(guest(q, headerSession));
                JsonObject asked = obj(q, "Ids");
                JsonArray ctxs = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("Channels")) {
                    JsonObject ch = c.getAsJsonObject();
                    String value = str(obj(ch, "Id"), "Value");
                    if (asked != null && asked.size() > 0 && !asked.entrySet().stream()
                            .anyMatch(m -> value.equals(m.getKey()) || value.equals(m.getValue().getAsString()))) continue;
                    JsonObject cc = new JsonObject();
                    cc.add("Id", ch.get("Id"));
                    cc.addProperty("Entitled", bool(ch, "_Free") || (has(ch, "_EntitledBy") && entitlement(u, num(ch, "_EntitledBy")) != null));
                    ctxs.add(cc);
                }
                r.add("ChannelContexts", ctxs);
                return r;
            }
            case "RetrieveProgramContext": {
                u = sub(guest(q, headerSession));
                List<String> ids = strs(q, "Ids");
                JsonArray out = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("Channels")) {
                    if (has(q, "ChannelId") && !str(q, "ChannelId").equals(str(obj(c.getAsJsonObject(), "Id"), "Value"))) continue;
                    for (JsonElement pe : arr(c.getAsJsonObject(), "_Programs")) {
                        JsonObject p = pe.getAsJsonObject();
                        if (!ids.isEmpty() && !ids.contains(str(p, "Id"))) continue;
                        JsonObject pc = pick(p, "Id", "Name", "ProductId", "PricingPlanId");
                        JsonObject pol = new JsonObject();
                        boolean owned = has(p, "ProductId") && (entitlement(u, num(p, "ProductId")) != null
                                || plan(product(num(p, "ProductId")), num(p, "PricingPlanId")).get("ChargeAmount").getAsFloat() == 0);
                        pol.addProperty("Name", owned ? "Entitled" : "Preview");
                        for (String k : new String[]{"AllowPause", "AllowRewind", "AllowFastForward", "AllowStartOver"}) pol.addProperty(k, owned);
                        pc.add("Policy", pol);
                        out.add(pc);
                    }
                }
                r.add("ProgramContexts", out);
                return r;
            }
            case "RetrieveWallet":
                u = sub(session(q, headerSession, true));
                r.add("PaymentInstruments", arr(u.info, "PaymentInstruments").deepCopy());
                return r;
            case "RetrievePaymentInstrument":
                u = sub(session(q, headerSession, true));
                r.add("PaymentInstrument", instrument(u, num(q, "Id")));
                return r;
            case "RedeemGiftCard": {
                u = sub(session(q, headerSession, true));
                for (JsonElement g : data.getAsJsonArray("GiftCards")) {
                    JsonObject gc = g.getAsJsonObject();
                    if ((has(q, "AccountNumber") && !str(gc, "AccountNumber").equals(str(q, "AccountNumber"))) || !str(gc, "Pin").equals(str(q, "Pin"))) continue;
                    JsonObject pi = new JsonObject();
                    pi.addProperty("Id", nextId++);
                    pi.addProperty("Type", 3);
                    pi.addProperty("Name", "Gift card");
                    pi.add("GiftCard", pick(gc, "Balance", "Currency", "Type"));
                    u.info.getAsJsonArray("PaymentInstruments").add(pi);
                    data.getAsJsonArray("GiftCards").remove(g);
                    r.add("PaymentInstrument", pi);
                    return r;
                }
                throw new Fault(611, "PaymentInstrumentNotFound", "Gift card not found or PIN not valid.");
            }
            case "CalculateOrderQuote": {
                u = sub(session(q, headerSession, true));
                JsonObject quote = quote(u, q);
                r.add("InvalidRedemptionCodes", quote.remove("_Invalid"));
                quote.remove("_Lines");
                r.add("Quote", quote);
                r.add("PaymentInstruments", arr(u.info, "PaymentInstruments").deepCopy());
                Float asked = has(q, "ValidationAmount") ? q.get("ValidationAmount").getAsFloat() : null;
                r.addProperty("AmountValid", asked == null || Math.abs(asked - quote.get("TotalAmount").getAsFloat()) < 0.005);
                return r;
            }
            case "SubmitOrder":
                u = sub(session(q, headerSession, true));
                r.add("Order", submit(u, q));
                return r;
            case "CreateInteraction":
                u = sub(session(q, headerSession, false));
                if (u != null) u.interactions.add(obj(q, "Interaction"));
                return r;
            default:
                throw new Fault(20, "InvalidApiMethod", "Unknown API method " + name + ".");
        }
    }

    /** The client sets a wishlist's (or wishlist product's) status as the code "Status" (1 active, 2 removed...). */
    static void status(JsonObject in, JsonObject cur) {
        Integer code = num(in, "Status");
        if (code == null || code < 1 || code > 4) return;
        cur.addProperty("Status", code);
        cur.addProperty("StatusName", new String[]{"Active", "Removed", "Suspended", "PendingApproval"}[code - 1]);
    }

    JsonObject wishlist(Sub u, Integer id) {
        for (JsonObject w : u.wishlists) if (id != null && id(w) == id) return w;
        throw new Fault(118, "InvalidProperty", "Wishlist " + id + " not found.");
    }
    JsonObject instrument(Sub u, Integer id) {
        for (JsonElement e : arr(u.info, "PaymentInstruments")) if (id != null && id(e) == id) return e.getAsJsonObject().deepCopy();
        throw new Fault(606, "InvalidPaymentInstrument", "Payment instrument " + id + " not found.");
    }
    List<Integer> pageProducts(JsonObject page) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement f : arr(page, "FeaturedItems")) ids.add(f.getAsJsonObject().get("ProductId").getAsInt());
        for (JsonElement b : arr(page, "Buckets")) for (Integer pid : ints(b.getAsJsonObject(), "Products")) if (!ids.contains(pid)) ids.add(pid);
        return ids;
    }

    /** Prices a ShoppingCart with the request's coupon codes. */
    JsonObject quote(Sub u, JsonObject q) {
        List<String> codes = strs(q, "RedemptionCodes");
        JsonArray items = new JsonArray(), lines = new JsonArray(), invalid = new JsonArray(), applied = new JsonArray();
        float gross = 0, total = 0;
        String currency = "USD";
        for (JsonElement e : arr(obj(q, "ShoppingCart"), "Items")) {
            JsonObject ci = e.getAsJsonObject();
            Integer pid = has(ci, "ProductId") ? num(ci, "ProductId") : productByReference(str(ci, "ProductExternalReference"));
            JsonObject p = product(pid);
            JsonObject pl = plan(p, num(ci, "PricingPlanId"));
            int qty = has(ci, "Quantity") ? num(ci, "Quantity") : 1;
            float list = pl.get("ChargeAmount").getAsFloat();
            Float d = discounted(pid, pl, codes);
            float amount = (d == null ? list : d) * qty;
            currency = has(pl, "Currency") ? str(pl, "Currency") : currency;
            JsonObject it = new JsonObject();
            it.addProperty("Name", str(p, "Name"));
            it.addProperty("Quantity", qty);
            it.addProperty("GrossAmount", list * qty);
            it.addProperty("Amount", amount);
            it.add("Product", thumb(pid));
            it.add("PricingPlan", pick(pl, PLAN_THUMB_KEYS));
            items.add(it);
            JsonObject line = new JsonObject();
            line.addProperty("ProductId", pid);
            line.add("PricingPlanId", pl.get("Id"));
            line.addProperty("Amount", amount);
            lines.add(line);
            gross += list * qty;
            total += amount;
        }
        for (String c : codes) {
            JsonObject cp = coupon(c);
            boolean ok = cp != null && couponUses.getOrDefault(c.toUpperCase(), 0) > 0
                    && lines.asList().stream().anyMatch(l -> ints(cp, "ProductIds").contains(l.getAsJsonObject().get("ProductId").getAsInt()));
            (ok ? applied : invalid).add(c);
        }
        JsonObject quote = new JsonObject();
        quote.addProperty("Currency", currency);
        quote.add("Items", items);
        quote.addProperty("GrossAmount", gross);
        quote.addProperty("SubTotalAmount", total);
        quote.addProperty("DiscountAmount", gross - total);
        quote.addProperty("TaxAmount", 0f);
        quote.add("TaxItems", new JsonArray());
        quote.addProperty("ShippingAmount", 0f);
        quote.addProperty("TotalAmount", total);
        quote.addProperty("NetTotalAmount", total);
        quote.addProperty("AppliedCoupons", String.join(",", applied.asList().stream().map(JsonElement::getAsString).toArray(String[]::new)));
        quote.addProperty("AppliedDiscounts", quote.get("AppliedCoupons").getAsString());   // the discounts' names, as the app reads them
        quote.add("_Lines", lines);
        quote.add("_Invalid", invalid);
        return quote;
    }

    /** Billing stand-in: anything to pay is declined unless a test marked every product in it paid. */
    JsonObject submit(Sub u, JsonObject q) {
        JsonObject quote = quote(u, q);
        if (quote.getAsJsonArray("_Invalid").size() > 0)
            throw new Fault(1038, "InvalidCouponRedemption", "Redemption code not valid: " + quote.getAsJsonArray("_Invalid"));
        JsonArray lines = quote.getAsJsonArray("_Lines");
        if (lines.size() == 0) throw new Fault(27, "InvalidRequest", "The shopping cart is empty.");
        float total = quote.get("TotalAmount").getAsFloat();
        JsonArray pays = new JsonArray();
        if (total > 0) {
            List<Integer> ids = ints(q, "PaymentInstrumentIds");
            if (ids.isEmpty()) throw new Fault(606, "InvalidPaymentInstrument", "A payment instrument is required.");
            for (Integer id : ids) {
                JsonObject op = new JsonObject();
                op.add("PaymentInstrument", instrument(u, id));
                op.addProperty("Amount", total / ids.size());
                op.addProperty("PaymentStatusName", "Captured");
                pays.add(op);
            }
            for (JsonElement l : lines)
                if (l.getAsJsonObject().get("Amount").getAsFloat() > 0 && !paidProducts.contains(l.getAsJsonObject().get("ProductId").getAsInt()))
                    throw new Fault(617, "TransactionFailure", "The payment was declined (billing stand-in: unpaid).");
        }
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        int orderId = nextId++;
        order.addProperty("Id", orderId);
        order.addProperty("OrderNumber", orderId);
        order.addProperty("Ordered", iso(now));
        order.addProperty("Completed", iso(now));
        order.addProperty("OrderStatusName", "Completed");
        order.add("Currency", quote.get("Currency"));
        order.add("TotalAmount", quote.get("TotalAmount"));
        order.addProperty("DiscountAmount", quote.get("DiscountAmount").getAsFloat());
        order.add("PaymentInstruments", pays);
        JsonArray items = new JsonArray();
        for (int i = 0; i < lines.size(); i++) {
            JsonObject l = lines.get(i).getAsJsonObject(), qi = quote.getAsJsonArray("Items").get(i).getAsJsonObject();
            int pid = l.get("ProductId").getAsInt();
            paidProducts.remove(pid);
            Ent e = grant(u, pid, l.get("PricingPlanId").getAsInt(), now);
            e.created = now;
            // A season is sold whole for its episodes (its BundleChildren): each comes with it, under its own default plan.
            for (int ep : ints(product(pid), "_Episodes")) grant(u, ep, id(plan(product(ep), null)), now);
            JsonObject oi = new JsonObject();
            oi.addProperty("Id", nextId++);
            oi.add("Product", qi.get("Product"));
            oi.add("PricingPlan", qi.get("PricingPlan"));
            oi.add("Amount", l.get("Amount"));
            oi.add("GrossAmount", qi.get("GrossAmount"));
            oi.addProperty("LockerItemId", e.lockerId);
            oi.addProperty("StatusName", "Completed");
            items.add(oi);
        }
        for (String c : strs(q, "RedemptionCodes")) couponUses.merge(c.toUpperCase(), -1, Integer::sum);
        order.add("Items", items);
        u.orders.add(order);
        return order;
    }

    // ---------------------------------------------------------------- metadata calls

    JsonObject mediaJson(JsonObject m, String host) {
        JsonObject o = (JsonObject) clean(m);
        o.addProperty("MediaUrl", base(host) + "/media/" + id(m) + "/master.m3u8");
        o.addProperty("ClipDurationSeconds", m.get("_Segments").getAsInt() * StubServer.SEGMENT_SECONDS);
        JsonArray dcs = new JsonArray();
        for (int dc = 254; dc <= 261; dc++) dcs.add(dc);
        o.add("AllowedDeliveryCapabilities", dcs);
        return o;
    }

    /** @return null for a resource this server does not know (answered 404). */
    synchronized JsonObject metadata(String resource, Map<String, String> a, String host) {
        JsonObject r = new JsonObject();
        switch (resource.toLowerCase(Locale.ROOT)) {
            case "codes": case "code": {
                JsonArray codes = new JsonArray();
                JsonArray table = a.get("Type") == null ? null : data.getAsJsonObject("Codes").getAsJsonArray(a.get("Type"));
                if (table != null) for (JsonElement c : table) {
                    JsonObject co = (JsonObject) clean(c);
                    if (!co.has("AdditionalProperties")) co.add("AdditionalProperties", new JsonArray());
                    codes.add(co);
                }
                r.add("Codes", codes);
                return r;
            }
            case "product": {
                Integer pid = a.get("Id") != null ? Integer.valueOf(a.get("Id"))
                        : productByReference(a.get("ExternalId") != null ? a.get("ExternalId") : a.get("ProductExternalReference"));
                r.add("Product", clean(product(pid)));
                // A season lists its episodes as bundle children (with their plans), and their thumbnails.
                JsonArray children = new JsonArray(), referenced = new JsonArray();
                for (int ep : ints(product(pid), "_Episodes")) {
                    JsonObject child = new JsonObject(), kv = new JsonObject();
                    child.addProperty("Id", ep);
                    child.addProperty("ProductId", ep);
                    child.add("StructureType", product(ep).get("StructureType"));
                    child.add("PricingPlans", clean(product(ep).get("PricingPlans")));
                    children.add(child);
                    kv.addProperty("Key", ep);
                    kv.add("Value", thumb(ep));
                    referenced.add(kv);
                }
                if (children.size() > 0) {
                    r.getAsJsonObject("Product").add("BundleChildren", children);
                    r.getAsJsonObject("Product").add("ReferencedProducts", referenced);
                }
                return r;
            }
            case "categories": {
                JsonArray out = new JsonArray();
                boolean children = !"false".equalsIgnoreCase(a.get("IncludeChildren"));
                for (JsonElement c : findCategories(data.getAsJsonArray("Categories"), a.get("Id"), a.get("ExternalReference"))) {
                    JsonObject co = c.getAsJsonObject().deepCopy();
                    if (!children) co.add("Children", new JsonArray());
                    out.add(co);
                }
                r.add("Categories", out);
                return r;
            }
            case "storefrontpage": {
                JsonObject page = null;
                JsonArray pages = new JsonArray();
                for (JsonElement pg : data.getAsJsonArray("StorefrontPages")) {
                    pages.add(pick(pg.getAsJsonObject(), "Id", "Name", "ExternalReference", "HtmlTarget"));
                    if (page == null && (a.get("Id") == null || a.get("Id").equals(pg.getAsJsonObject().get("Id").getAsString())))
                        page = pg.getAsJsonObject();
                }
                if (page == null) throw new Fault(118, "InvalidProperty", "Storefront page " + a.get("Id") + " not found.");
                JsonObject out = (JsonObject) clean(page);
                for (JsonElement b : data.getAsJsonArray("Branding"))
                    if (str(b.getAsJsonObject(), "Key").equals(page.get("Id").getAsString())) out.add("Branding", b.getAsJsonObject().get("Value"));
                r.add("Page", out);
                r.add("Pages", pages);
                JsonArray prods = new JsonArray();
                for (Integer pid : pageProducts(page)) {
                    if (!products.containsKey(pid)) continue;
                    JsonObject kv = new JsonObject();
                    kv.addProperty("Key", pid);
                    kv.add("Value", thumb(pid));
                    prods.add(kv);
                }
                r.add("Products", prods);
                r.add("Channels", new JsonArray());
                r.add("ChannelBrands", new JsonArray());
                return r;
            }
            case "channel": case "channels": {
                JsonArray out = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("Channels"))
                    if (a.get("Id") == null || a.get("Id").equals(str(obj(c.getAsJsonObject(), "Id"), "Value"))) out.add(clean(c));
                r.add("Channels", out);
                return r;
            }
            case "guide":
                return guide(a);
            case "media": {
                JsonObject m = a.get("Id") == null ? null : media.get(Integer.valueOf(a.get("Id")));
                if (m == null) throw new Fault(1004, 100403, "ContentNotAvailable", "Media " + a.get("Id") + " not found.");
                r.add("Media", mediaJson(m, host));
                return r;
            }
            case "program": {
                for (JsonElement c : data.getAsJsonArray("Channels"))
                    for (JsonElement pe : arr(c.getAsJsonObject(), "_Programs")) {
                        JsonObject p = pe.getAsJsonObject();
                        if (!str(p, "Id").equals(a.get("Id"))) continue;
                        JsonObject prog = pick(p, "Id", "Name");
                        prog.addProperty("Runtime", p.get("Minutes").getAsInt());
                        if (has(p, "ProductId")) {
                            JsonObject prod = product(num(p, "ProductId"));
                            prog.add("Description", prod.get("Description"));
                            prog.add("ShortDescription", prod.get("ShortDescription"));
                            prog.add("ImageUrl", prod.get("ImageUrl"));
                            prog.add("ReleaseDate", prod.get("ReleaseDate"));
                        }
                        r.add("Program", prog);
                        return r;
                    }
                throw new Fault(118, "InvalidProperty", "Program " + a.get("Id") + " not found.");
            }
            case "searchsuggestions": {
                String text = a.getOrDefault("SearchString", "");
                List<JsonObject> found = catalogue(p -> lower(str(p, "Name")).contains(lower(text)));
                JsonArray names = new JsonArray();
                for (JsonObject p : found) names.add(p.get("Name"));
                r.add("SearchSuggestions", names);
                if ("true".equalsIgnoreCase(a.get("IncludeProducts"))) r.add("Products", toArray(thumbs(found)));
                return r;
            }
            case "discretionarydiscounts":
                r.add("Discounts", new JsonArray());
                return r;
            case "playlist": case "person": case "peopleforbrowse":
                throw new Fault(118, "InvalidProperty", resource + " " + a.get("Id") + " not found.");
            default:
                return null;
        }
    }

    JsonArray findCategories(JsonArray cats, String id, String ref) {
        if (id == null && ref == null) return cats;
        JsonArray out = new JsonArray();
        for (JsonElement c : cats) {
            JsonObject co = c.getAsJsonObject();
            if ((id != null && id.equals(co.get("Id").getAsString())) || (ref != null && ref.equals(str(co, "ExternalReference")))) out.add(co);
            else out.addAll(findCategories(arr(co, "Children"), id, ref));
        }
        return out;
    }

    /** The guide: each channel's programme list repeats from midnight UTC; 6 hours from StartTime. */
    JsonObject guide(Map<String, String> a) {
        long start = a.get("StartTime") != null ? millis(new com.google.gson.JsonPrimitive(a.get("StartTime"))) : System.currentTimeMillis();
        long end = start + 6 * 3600000L;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray airings = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("Channels")) {
            JsonObject ch = c.getAsJsonObject();
            String value = str(obj(ch, "Id"), "Value");
            if ((a.get("ChannelId") != null && !a.get("ChannelId").equals(value)) || (a.get("GuideId") != null && !a.get("GuideId").equals(str(ch, "GuideId")))) continue;
            JsonArray progs = arr(ch, "_Programs");
            long cycle = 0;
            for (JsonElement p : progs) cycle += p.getAsJsonObject().get("Minutes").getAsLong() * 60000L;
            long t = start - Math.floorMod(start, 86400000L);
            JsonArray list = new JsonArray();
            for (int i = 0; t < end && cycle > 0; i = (i + 1) % progs.size()) {
                if (i == 0 && t + cycle <= start) { t += cycle; i = progs.size() - 1; continue; }
                JsonObject p = progs.get(i).getAsJsonObject();
                long stop = t + p.get("Minutes").getAsLong() * 60000L;
                if (stop > start) {
                    JsonObject pa = new JsonObject();
                    pa.addProperty("StartTime", f.format(new Date(t)));
                    pa.addProperty("EndTime", f.format(new Date(stop)));
                    pa.add("ProgramId", p.get("Id"));
                    pa.add("ProgramName", p.get("Name"));
                    pa.add("Qualifiers", new JsonArray());
                    pa.add("GuidanceRatings", has(p, "ProductId") ? arr(product(num(p, "ProductId")), "GuidanceRatings") : new JsonArray());
                    list.add(pa);
                }
                t = stop;
            }
            JsonObject ca = new JsonObject();
            ca.addProperty("ChannelId", Integer.valueOf(value));
            ca.add("ChannelColorLogo", ch.get("LogoColorUrl"));
            ca.add("ProgramAirings", list);
            airings.add(ca);
        }
        JsonObject r = new JsonObject();
        r.add("ChannelAirings", airings);
        r.addProperty("EndTime", f.format(new Date(end)));
        r.addProperty("MaintenanceMode", false);
        return r;
    }
}

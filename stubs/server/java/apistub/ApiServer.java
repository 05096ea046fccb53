// Stand-in for the app's API server and the rating dialog's review server, which cannot be had:
// a small HTTP server on this machine that answers every entry point the app names from its own
// data file (stubs/server/api-data.json), computing each answer from the request.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Local HTTP server for the API. Requests are POSTed JSON with "header" and "request" objects. API
 * answers come wrapped as {"header": {"messages": [...]}, "response": ...}.
 */
@SuppressWarnings("unchecked")
public final class ApiServer {

    public static final String DEFAULT_DATA = "stubs/server/api-data.json";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * At most one server per process; start and stop swap it under the class lock.
     */
    private static ApiServer running;

    private final HttpServer server;
    private final String prefix;
    /** The data file's content; a test may change it. */
    public final Map<String, Object> data;
    /** Bodies received by the review entry point, newest last. */
    public final List<Map<String, Object>> reviews = new CopyOnWriteArrayList<Map<String, Object>>();
    /** Entry points asked for, with their request bodies, newest last. */
    public final List<Map<String, Object>> requests = new CopyOnWriteArrayList<Map<String, Object>>();

    /**
     * The data is read before binding, so a bad data file fails before the port is taken. The
     * server binds to localhost only; a backlog of 0 leaves the queue size to the system.
     */
    private ApiServer(int port, String prefix, String dataPath) throws IOException {
        this.prefix = prefix;
        this.data = MAPPER.readValue(new File(dataPath), Map.class);
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port of the given base address, once per process; or restarts it with other data. */
    public static synchronized ApiServer start(String baseUrl, String protocolPrefix, String dataPath) throws IOException {
        // The same data path reuses the server as it is. Only the logs are cleared. A test's
        // changes to data stay, and the new base address and prefix are ignored.
        if (running != null && running.dataPath().equals(dataPath)) {
            running.reviews.clear();
            running.requests.clear();
            return running;
        }
        stop();
        // getPort gives -1 when the base address names no port, and the socket address then
        // rejects it. The base address must carry a port.
        int port = java.net.URI.create(baseUrl).getPort();
        running = new ApiServer(port, protocolPrefix, dataPath);
        // The path is kept inside data itself, so a test that removes or overwrites "__path" stops
        // the next start from reusing this server.
        running.data.put("__path", dataPath);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private String dataPath() {
        return (String) data.get("__path");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://localhost:8765", "/api/1.0", args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("API stand-in serving on " + (args.length > 0 ? args[0] : "http://localhost:8765"));
    }

    /**
     * Every failure below, such as an unknown id from find or a wrong JSON type, becomes a 400
     * carrying the exception text.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            // Images are served for any method, before the POST check; 8 strips "/images/".
            if (path.startsWith("/images/")) {
                reply(exchange, 200, "image/png", image(path.substring(8)));
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> body;
            try {
                body = MAPPER.readValue(read(exchange.getRequestBody()), Map.class);
            } catch (Exception e) {
                reply(exchange, 400, "text/plain", "bad body".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Every parsed POST is logged, reviews included. A body key "path" is overwritten only
            // in this copy.
            Map<String, Object> logged = new HashMap<String, Object>(body);
            logged.put("path", path);
            requests.add(logged);
            // Checked before the prefix, so reviews are taken at this path with no protocol
            // prefix.
            if (path.equals("/rate/review")) {
                reviews.add(body);
                reply(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith(prefix)) {
                reply(exchange, 404, "text/plain", "unknown entry point".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Picture URLs are built from the Host the client used, so they point back at this
            // server under whatever name it was reached by.
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Object response = answer(path.substring(prefix.length()), body, host);
            if (response == null) {
                reply(exchange, 404, "text/plain", "unknown entry point".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            Map<String, Object> header = new LinkedHashMap<String, Object>();
            // Only start requests get messages; every other entry point gets an empty list.
            header.put("messages", path.endsWith("/start") ? messages(body) : new ArrayList<Object>());
            result.put("header", header);
            result.put("response", response);
            reply(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(result));
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String entry, Map<String, Object> body, String host) throws Exception {
        // A missing or non-object request or header counts as empty.
        Map<String, Object> req = body.get("request") instanceof Map ? (Map<String, Object>) body.get("request") : new HashMap<String, Object>();
        Map<String, Object> head = body.get("header") instanceof Map ? (Map<String, Object>) body.get("header") : new HashMap<String, Object>();
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        switch (entry) {
            case "/start":
                // Echoes the client's id if it sent one. Otherwise it makes "client-" plus 12 hex
                // digits, new on every call. The timestamp is in seconds, as a string.
                out.put("client_id", head.get("client_id") != null ? head.get("client_id") : "client-" + md5(String.valueOf(System.nanoTime())).substring(0, 12));
                out.put("server_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return out;
            case "/location/city":
                // With no location every city is 0 km away, so the first city wins.
                out.put("city_info", nearestCity((Map<String, Object>) head.get("location")));
                return out;
            case "/catalog/root":
            case "/catalog": {
                List<Object> roots = new ArrayList<Object>();
                for (Map<String, Object> c : list("categories")) {
                    if (c.get("parent") == null) {
                        roots.add(pick(c, "id", "name"));
                    }
                }
                // The hash covers every category, subcategories too, so any change to the tree
                // changes it.
                out.put("catalog_hash", md5(MAPPER.writeValueAsString(data.get("categories"))));
                out.put("categories", roots);
                return out;
            }
            case "/catalog/subcategories": {
                List<Object> subs = new ArrayList<Object>();
                for (Map<String, Object> c : list("categories")) {
                    // Ids are compared as strings against parent; a missing category_id becomes ""
                    // and matches only parents equal to "".
                    if (str(req.get("category_id")).equals(c.get("parent"))) {
                        Map<String, Object> sub = pick(c, "id", "name");
                        sub.put("has_categories", !children(str(c.get("id"))).isEmpty());
                        // True whenever the category has a search_params entry, even an empty one.
                        sub.put("has_filter", searchParams(str(c.get("id"))) != null);
                        subs.add(sub);
                    }
                }
                out.put("categories", subs);
                return out;
            }
            case "/search/text":
            case "/search/category":
            case "/search/parametric": {
                List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> g : list("goods")) {
                    if (matches(g, req.get("search_text"), req.get("category_id"), (List<Map<String, Object>>) req.get("params"))) {
                        goods.add(g);
                    }
                }
                // Sorted before paging, so each page follows the requested order.
                sort(goods, (Map<String, Object>) req.get("range"));
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> g : page(goods, (Map<String, Object>) req.get("range"))) {
                    rows.add(goodsRow(g, host));
                }
                out.put("results", rows);
                // The count is of all matches, not of the page returned.
                out.put("range", count(goods.size()));
                // Offered only for a text search with no category that found something.
                out.put("refine_category", req.get("search_text") != null && req.get("category_id") == null && !goods.isEmpty());
                return out;
            }
            case "/search/refine_category": {
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (Map<String, Object> g : list("goods")) {
                    // Params are ignored here. Counts go to each good's own category, in the order
                    // first seen. A category missing from the data makes find throw.
                    if (matches(g, req.get("search_text"), req.get("category_id"), null)) {
                        String c = str(g.get("category"));
                        counts.put(c, counts.containsKey(c) ? counts.get(c) + 1 : 1);
                    }
                }
                List<Object> results = new ArrayList<Object>();
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    Map<String, Object> r = new LinkedHashMap<String, Object>();
                    r.put("category_id", e.getKey());
                    r.put("category_name", find("categories", "id", e.getKey()).get("name"));
                    r.put("search_results_count", e.getValue());
                    results.add(r);
                }
                out.put("results", results);
                return out;
            }
            case "/search/suggests": {
                List<Object> suggests = new ArrayList<Object>();
                String text = str(req.get("search_text")).toLowerCase(Locale.ROOT);
                for (Map<String, Object> g : list("goods")) {
                    String name = str(g.get("name"));
                    // Case-insensitive substring match. At most 5 names, in data order; duplicate
                    // names repeat. Empty text suggests nothing.
                    if (!text.isEmpty() && name.toLowerCase(Locale.ROOT).contains(text) && suggests.size() < 5) {
                        suggests.add(name);
                    }
                }
                out.put("suggests", suggests);
                return out;
            }
            case "/search/params": {
                List<Object> params = searchParams(str(req.get("category_id")));
                out.put("params", params == null ? new ArrayList<Object>() : params);
                return out;
            }
            case "/card/details": {
                Map<String, Object> g = find("goods", "id", str(req.get("goods_id")));
                out.putAll(goodsRow(g, host));
                out.put("pictures", urls((List<Object>) g.get("pictures"), host));
                List<Map<String, Object>> offers = offersOf(str(g.get("id")));
                out.put("stores_count", offers.size());
                out.put("comments_count", ((List<Object>) g.get("comments")).size());
                out.put("news_count", ((List<Object>) g.get("news")).size());
                // This is the map goodsRow made; "from" is the cheapest offer and "to" the
                // dearest, or null with no offers.
                Map<String, Object> bracket = (Map<String, Object>) out.get("price_bracket");
                bracket.put("to", offers.isEmpty() ? null : Collections.max(prices(offers)));
                return out;
            }
            case "/card/info":
                out.put("groups", find("goods", "id", str(req.get("goods_id"))).get("properties"));
                return out;
            case "/card/offers": {
                List<Map<String, Object>> offers = offersOf(str(req.get("goods_id")));
                sort(offers, (Map<String, Object>) req.get("range"));
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> o : page(offers, (Map<String, Object>) req.get("range"))) {
                    rows.add(offerRow(o, host));
                }
                out.put("results", rows);
                out.put("range", count(offers.size()));
                return out;
            }
            case "/card/comments":
            case "/card/news":
            case "/offer/comments": {
                // Card entries look up goods by goods_id; offer comments look up the offer by
                // offer_id.
                Map<String, Object> owner = entry.startsWith("/card") ? find("goods", "id", str(req.get("goods_id"))) : find("offers", "id", str(req.get("offer_id")));
                List<Map<String, Object>> items = (List<Map<String, Object>>) owner.get(entry.endsWith("news") ? "news" : "comments");
                // Not sorted: pages follow data order.
                out.put("results", page(items, (Map<String, Object>) req.get("range")));
                out.put("range", count(items.size()));
                return out;
            }
            case "/offer/details": {
                Map<String, Object> o = find("offers", "id", str(req.get("offer_id")));
                out.putAll(offerRow(o, host));
                Map<String, Object> g = find("goods", "id", str(o.get("goods")));
                Map<String, Object> store = find("stores", "id", str(o.get("store")));
                out.put("image", g.get("image") == null ? null : host + g.get("image"));
                out.put("pictures", o.get("pictures") == null ? null : urls((List<Object>) o.get("pictures"), host));
                out.put("url", store.get("url"));
                out.put("phone", store.get("phone"));
                // Counts every offer for this offer's goods, this one included.
                out.put("stores_count", storesOf(str(o.get("id")), null).size());
                out.put("comments_count", ((List<Object>) o.get("comments")).size());
                return out;
            }
            case "/offer/call_store":
                // Only checks that the offer exists (400 if not); answers an empty object.
                find("offers", "id", str(req.get("offer_id")));
                return out;
            case "/stores": {
                // The ids are cast, not converted, so they must be JSON strings. offer_id wins
                // over goods_id, and one of them is required.
                List<Map<String, Object>> stores = storesOf((String) req.get("offer_id"), (String) req.get("goods_id"));
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> s : page(stores, (Map<String, Object>) req.get("range"))) {
                    Map<String, Object> row = pick(s, "name", "address", "phone", "url", "location", "offer_id");
                    // Without a client location every distance is 0; rows stay in offer order, not
                    // distance order.
                    row.put("distance", distance((Map<String, Object>) head.get("location"), (Map<String, Object>) s.get("location")));
                    rows.add(row);
                }
                out.put("stores", rows);
                out.put("range", count(stores.size()));
                return out;
            }
            case "/horoscope":
                return horoscope(str(req.get("sex")), str(req.get("birth_date")), host);
            case "/best/goods": {
                List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>(list("goods"));
                // Goods with no offers are dropped. A null range sorts by offer count. The sort is
                // stable, so ties keep data order.
                goods.removeIf(g -> offersOf(str(g.get("id"))).isEmpty());
                sort(goods, null);
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> g : goods.subList(0, Math.min(5, goods.size()))) {
                    rows.add(goodsRow(g, host));
                }
                out.put("results", rows);
                return out;
            }
            case "/best/prices": {
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, Object> g : list("goods")) {
                    List<Map<String, Object>> offers = offersOf(str(g.get("id")));
                    // A saving needs something to compare with, so goods with fewer than two
                    // offers are skipped.
                    if (offers.size() < 2) {
                        continue;
                    }
                    List<Double> prices = prices(offers);
                    double avg = 0;
                    for (double p : prices) {
                        // Example: prices 100, 120, 140 give avg 120. min 100 is the first offer
                        // at that price (indexOf). price_change is round(20 * 100 / 120) = 17.
                        avg += p / prices.size();
                    }
                    double min = Collections.min(prices);
                    Map<String, Object> offer = offers.get(prices.indexOf(min));
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("goods_id", g.get("id"));
                    row.put("goods_name", g.get("name"));
                    row.put("image", g.get("image") == null ? null : host + g.get("image"));
                    row.put("price_avg", Math.round(avg * 100) / 100.0);
                    row.put("price", min);
                    row.put("currency", offer.get("currency"));
                    row.put("offers_count", offers.size());
                    row.put("store_name", find("stores", "id", str(offer.get("store"))).get("name"));
                    row.put("price_change", Math.round((avg - min) * 100 / avg));
                    rows.add(row);
                }
                out.put("results", rows);
                return out;
            }
            default:
                // Unknown entry points get null, which the handler turns into a 404.
                return null;
        }
    }

    private List<Object> messages(Map<String, Object> body) {
        Map<String, Object> head = (Map<String, Object>) body.get("header");
        Map<String, Object> req = (Map<String, Object>) body.get("request");
        // The client's last known server_timestamp, in seconds. Notices dated strictly after it
        // are sent; with none, all are.
        String timestamp = req == null ? "" : str(req.get("server_timestamp"));
        long since = timestamp.isEmpty() ? 0 : Long.parseLong(timestamp);
        List<Object> out = new ArrayList<Object>();
        String latest = str(data.get("latest_version"));
        // Any difference from latest_version triggers the update message, not only an older
        // version.
        if (head != null && !latest.isEmpty() && !latest.equals(head.get("client_version"))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("type", "application");
            m.put("description", "Доступна версия " + latest);
            m.put("param", data.get("store_url"));
            out.add(m);
        }
        for (Map<String, Object> m : list("notices")) {
            if (((Number) m.get("date")).longValue() > since) {
                Map<String, Object> notice = pick(m, "description", "param");
                notice.put("type", "notify");
                out.add(notice);
            }
        }
        return out;
    }

    private Map<String, Object> horoscope(String sex, String birthDate, String host) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // birth_date is a string of seconds in UTC; a non-number fails the request.
        calendar.setTimeInMillis(Long.parseLong(birthDate) * 1000L);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        // The sign that starts in month m (Aquarius on 20 January ... Capricorn on 22 December) is zodiac[m].
        int[] starts = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        // Example: 10 February has month 1, and 10 < 19, so sign 0. 5 January has month 0, and 5 <
        // 20, so sign 11. zodiac must hold 12 entries in this order.
        int sign = day >= starts[month] ? month : (month + 11) % 12;
        List<Map<String, Object>> signs = list("zodiac");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        // Any sex but "man" gets the woman text.
        out.put("prediction", signs.get(sign).get("name") + ": " + signs.get(sign).get(sex.equals("man") ? "man" : "woman"));
        List<Map<String, Object>> goods = list("goods");
        String[] groups = {"recommended", "optionally", "unrecommended"};
        for (int i = 0; i < groups.length; i++) {
            List<Object> rows = new ArrayList<Object>();
            for (int j = 0; j < 2; j++) {
                // Group i takes goods sign+2i and sign+2i+1, wrapping around. Example: sign 11
                // with 10 goods gives 1,2 then 3,4 then 5,6. Fewer than 6 goods repeat, and no
                // goods divides by zero.
                rows.add(goodsRow(goods.get((sign + i * 2 + j) % goods.size()), host));
            }
            out.put(groups[i], rows);
        }
        return out;
    }

    private boolean matches(Map<String, Object> g, Object text, Object category, List<Map<String, Object>> params) {
        // A null filter is skipped; empty text matches every name.
        if (text != null && !str(g.get("name")).toLowerCase(Locale.ROOT).contains(str(text).toLowerCase(Locale.ROOT))) {
            return false;
        }
        // Matches the category itself or any category below it.
        if (category != null && !within(str(g.get("category")), str(category))) {
            return false;
        }
        if (params != null) {
            for (Map<String, Object> p : params) {
                // A range value is "min;max", inclusive, e.g. "100;500". Other values are
                // ";"-separated allowed values.
                String[] value = str(p.get("value")).split(";");
                // "price" means the cheapest offer. Goods with no offers give null, which fails
                // any range.
                Object own = "price".equals(p.get("name")) ? minPrice(g) : ((Map<String, Object>) g.get("params")).get(p.get("name"));
                if ("range".equals(p.get("type"))) {
                    if (!(own instanceof Number) || ((Number) own).doubleValue() < Double.parseDouble(value[0]) || ((Number) own).doubleValue() > Double.parseDouble(value[1])) {
                        return false;
                    }
                } else {
                    List<String> ids = new ArrayList<String>();
                    Collections.addAll(ids, value);
                    // Compared by string form, so the JSON value 4 matches "4" but 4.0 does not.
                    if (!ids.contains(str(own))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean within(String category, String ancestor) {
        // Walks up the parents. An unknown parent id throws, and parents must not form a cycle, or
        // this never ends.
        for (String c = category; c != null; c = (String) find("categories", "id", c).get("parent")) {
            if (c.equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    /** Price order from the request's sort_by ({"key": "price", "value": "asc" or "desc"}); else by popularity, most offers first. */
    private void sort(List<Map<String, Object>> items, Map<String, Object> range) {
        List<Map<String, Object>> sortBy = range == null ? null : (List<Map<String, Object>>) range.get("sort_by");
        // Only the first sort_by entry counts; any value but "desc" sorts ascending.
        if (sortBy != null && !sortBy.isEmpty() && "price".equals(sortBy.get(0).get("key"))) {
            final int sign = "desc".equals(sortBy.get(0).get("value")) ? -1 : 1;
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return sign * Double.compare(priceOf(a), priceOf(b));
                }
            });
        } else {
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    // For offer lists the ids name no goods, so every count is 0 and the stable
                    // sort keeps data order.
                    return offersOf(str(b.get("id"))).size() - offersOf(str(a.get("id"))).size();
                }
            });
        }
    }

    private double priceOf(Map<String, Object> item) {
        if (item.containsKey("price")) {
            return ((Number) item.get("price")).doubleValue();
        }
        Double min = minPrice(item);
        // Goods without offers sort last ascending and first descending.
        return min == null ? Double.MAX_VALUE : min;
    }

    private static <T> List<T> page(List<T> items, Map<String, Object> range) {
        // A given range needs both start and length. Example: 10 items with start 8 and length 5
        // give items 8 and 9; a start past the end gives none.
        int start = range == null ? 0 : ((Number) range.get("start")).intValue();
        int length = range == null ? items.size() : ((Number) range.get("length")).intValue();
        return items.subList(Math.min(start, items.size()), Math.min(start + length, items.size()));
    }

    private static Map<String, Object> count(int count) {
        Map<String, Object> range = new LinkedHashMap<String, Object>();
        range.put("count", count);
        return range;
    }

    private Map<String, Object> goodsRow(Map<String, Object> g, String host) {
        List<Map<String, Object>> offers = offersOf(str(g.get("id")));
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("goods_id", g.get("id"));
        row.put("goods_name", g.get("name"));
        row.put("image", g.get("image") == null ? null : host + g.get("image"));
        Map<String, Object> bracket = new LinkedHashMap<String, Object>();
        bracket.put("from", minPrice(g));
        row.put("price_bracket", bracket);
        // The first offer's currency in data order, or a fixed default when there are none.
        row.put("currency", offers.isEmpty() ? "руб." : offers.get(0).get("currency"));
        row.put("offers_count", offers.size());
        row.put("rating", g.get("rating"));
        return row;
    }

    private Map<String, Object> offerRow(Map<String, Object> o, String host) {
        Map<String, Object> row = pick(o, "price", "currency", "rating");
        row.put("offer_id", o.get("id"));
        row.put("goods_name", find("goods", "id", str(o.get("goods"))).get("name"));
        row.put("store_name", find("stores", "id", str(o.get("store"))).get("name"));
        return row;
    }

    private Double minPrice(Map<String, Object> g) {
        List<Map<String, Object>> offers = offersOf(str(g.get("id")));
        return offers.isEmpty() ? null : Collections.min(prices(offers));
    }

    private static List<Double> prices(List<Map<String, Object>> offers) {
        List<Double> prices = new ArrayList<Double>();
        for (Map<String, Object> o : offers) {
            prices.add(((Number) o.get("price")).doubleValue());
        }
        return prices;
    }

    private List<Map<String, Object>> offersOf(String goodsId) {
        List<Map<String, Object>> offers = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : list("offers")) {
            if (goodsId.equals(o.get("goods"))) {
                offers.add(o);
            }
        }
        return offers;
    }

    /** The shops that sell the offer's goods (or the card's goods), each with the offer it has. */
    private List<Map<String, Object>> storesOf(String offerId, String goodsId) {
        String goods = offerId != null ? str(find("offers", "id", offerId).get("goods")) : goodsId;
        List<Map<String, Object>> stores = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : offersOf(goods)) {
            // Copied so adding offer_id leaves the data untouched. A store with two offers appears
            // twice.
            Map<String, Object> store = new LinkedHashMap<String, Object>(find("stores", "id", str(o.get("store"))));
            store.put("offer_id", o.get("id"));
            stores.add(store);
        }
        return stores;
    }

    private List<Object> searchParams(String categoryId) {
        return (List<Object>) ((Map<String, Object>) data.get("search_params")).get(categoryId);
    }

    private List<Map<String, Object>> children(String categoryId) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : list("categories")) {
            if (categoryId.equals(c.get("parent"))) {
                out.add(c);
            }
        }
        return out;
    }

    private Map<String, Object> nearestCity(Map<String, Object> location) {
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> c : list("cities")) {
            double d = distance(location, c);
            // Strictly less, so ties keep the first city. With no cities best stays null and pick
            // fails.
            if (d < bestDistance) {
                best = c;
                bestDistance = d;
            }
        }
        return pick(best, "city_id", "city", "region", "country");
    }

    /** Kilometres between two points with latitude and longitude; 0 when either is missing. */
    private static double distance(Map<String, Object> a, Map<String, Object> b) {
        if (a == null || b == null) {
            return 0;
        }
        double lat1 = Math.toRadians(((Number) a.get("latitude")).doubleValue());
        double lat2 = Math.toRadians(((Number) b.get("latitude")).doubleValue());
        double dLon = Math.toRadians(((Number) b.get("longitude")).doubleValue() - ((Number) a.get("longitude")).doubleValue());
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        // Spherical law of cosines on a 6371 km radius. Clamping stops rounding just above 1 from
        // making acos NaN for equal points. Rounded to metres; one degree of latitude gives
        // 111.195.
        return Math.round(6371 * Math.acos(Math.min(1, cos)) * 1000) / 1000.0;
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> find(String key, String field, String value) {
        for (Map<String, Object> item : list(key)) {
            // equals with a String value means ids in the data must be strings; numeric ids never
            // match.
            if (value.equals(item.get(field))) {
                return item;
            }
        }
        throw new IllegalArgumentException("no " + key + " with " + field + " " + value);
    }

    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    private static List<Object> urls(List<Object> paths, String host) {
        List<Object> out = new ArrayList<Object>();
        for (Object p : paths) {
            out.add(host + p);
        }
        return out;
    }

    private static String str(Object value) {
        // Null becomes "", so missing ids find nothing rather than failing here.
        return value == null ? "" : String.valueOf(value);
    }

    private static String md5(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    /** A plain placeholder picture: a square of one colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        // The same name always gives the same colour: bits 16-23 red, 8-15 green, 0-7 blue.
        int colour = name.hashCode();
        int size = 64;
        // Each row is a filter byte of 0 (none) plus 3 bytes per pixel: 64 * 193 = 12352 bytes.
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (size * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (colour >> 16);
                raw[i + 1] = (byte) (colour >> 8);
                raw[i + 2] = (byte) colour;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height as 4-byte big-endian, bit depth 8, colour type 2 (RGB). Only the low
        // byte holds size, so it must stay below 256.
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * PNG chunk: big-endian length, type, data, then a CRC over type and data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(body);
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.write(head);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats length 0 as chunked, so every body sent here is non-empty.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body ends the exchange.
        out.close();
    }
}

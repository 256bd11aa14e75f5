/*
 * Part of the stand-in server (stubs/server): the seed data read at start (places.json, feed.json,
 * accounts.json in the data folder) and the store of what requests change: users, log-in tokens,
 * SMS codes, photos, browse/search reports, read messages, push tokens and uploaded files.
 * With a store file (-Dstubserver.store) the changeable part is written after each change and
 * read back at start.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
public class Store {

    /** lifetime of a log-in token */
    static final long TOKEN_TTL = 7L * 24 * 3600 * 1000;
    /** lifetime of an SMS code */
    static final long CODE_TTL = 10L * 60 * 1000;
    public static final String FILES_URL = "http://files.sdk.example/";

    final File dataDir;
    private final File saved;

    // 种子数据（只读）
    final List<Map<String, Object>> cities;
    final List<Map<String, Object>> areas;
    final List<Map<String, Object>> spots = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> articles;
    final List<Map<String, Object>> banners;
    final List<Map<String, Object>> partners;
    final List<Map<String, Object>> messages;
    final List<Object> invitationCodes;
    final Map<String, Object> config;

    /**
     * what requests change: users, photos, reports, tokens, codes, read, pushTokens, nextId, and the
     * lists and maps the routes keep (made or seeded on their first use)
     */
    Map<String, Object> state;
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    Store(File dataDir, File saved) throws IOException {
        this.dataDir = dataDir;
        this.saved = saved;
        Map<String, Object> places = read("places.json");
        Map<String, Object> feed = read("feed.json");
        Map<String, Object> accounts = read("accounts.json");
        cities = (List<Map<String, Object>>) places.get("cities");
        areas = (List<Map<String, Object>>) places.get("areas");
        for (Map<String, Object> area : areas) {
            for (Map<String, Object> spot : list(area, "spots")) {
                spot.put("areaId", area.get("id"));
                spot.put("cityId", area.get("cityId"));
                spots.add(spot);
            }
        }
        articles = (List<Map<String, Object>>) feed.get("articles");
        banners = (List<Map<String, Object>>) feed.get("banners");
        partners = (List<Map<String, Object>>) feed.get("partners");
        messages = (List<Map<String, Object>>) feed.get("messages");
        config = (Map<String, Object>) feed.get("config");
        invitationCodes = (List<Object>) accounts.get("invitationCodes");
        if (saved != null && saved.isFile()) {
            state = (Map<String, Object>) parse(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            File dir = uploadDir();
            if (dir.isDirectory()) {
                for (File f : dir.listFiles()) {
                    uploads.put(f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        } else {
            state = new LinkedHashMap<String, Object>();
            state.put("users", accounts.get("users"));
            state.put("photos", feed.get("photos"));
            state.put("reports", new ArrayList<Object>());
            state.put("tokens", new LinkedHashMap<String, Object>());
            state.put("codes", new LinkedHashMap<String, Object>());
            state.put("read", new LinkedHashMap<String, Object>());
            state.put("pushTokens", new LinkedHashMap<String, Object>());
            state.put("nextId", 10000L);
        }
    }

    /** JSON text to maps (in key order), lists, String, Boolean, Double and Long (every integer as Long) */
    static Object parse(String text) {
        return longs(JSON.parse(text, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask | Feature.OrderedField.mask));
    }

    private static Object longs(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                e.setValue(longs(e.getValue()));
            }
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int k = 0; k < l.size(); k++) {
                l.set(k, longs(l.get(k)));
            }
        }
        return v;
    }

    /** maps, lists and values to JSON text, null map values written too */
    static String write(Object v) {
        return JSON.toJSONString(v, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** A data file's JSON object (also read by the routes whose data is read on request). */
    Map<String, Object> read(String name) throws IOException {
        return (Map<String, Object>) parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private File uploadDir() {
        return new File(saved.getPath() + ".uploads");
    }

    /** Writes the changeable part to the store file, when there is one. */
    void save() {
        if (saved == null) {
            return;
        }
        try {
            File dir = uploadDir();
            dir.mkdirs();
            for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                File f = new File(dir, e.getKey());
                if (!f.exists()) {
                    Files.write(f.toPath(), e.getValue());
                }
            }
            Files.write(saved.toPath(), write(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A changeable list, made empty on its first use. */
    List<Map<String, Object>> kept(String name) {
        if (state.get(name) == null) {
            state.put(name, new ArrayList<Object>());
        }
        return (List<Map<String, Object>>) state.get(name);
    }

    /** A changeable list seeded on its first use from the data file <name>.json (its member <name>). */
    List<Map<String, Object>> seeded(String name) throws IOException {
        if (state.get(name) == null) {
            state.put(name, read(name + ".json").get(name));
        }
        return kept(name);
    }

    /** A changeable map, made empty on its first use. */
    Map<String, Object> keptMap(String name) {
        if (state.get(name) == null) {
            state.put(name, new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) state.get(name);
    }

    long nextId() {
        long id = num(state, "nextId") + 1;
        state.put("nextId", id);
        return id;
    }

    // ---- 取值 ----

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static double dbl(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    static boolean bool(Map<String, Object> m, String key) {
        return Boolean.TRUE.equals(m.get(key));
    }

    static Map<String, Object> byId(List<Map<String, Object>> items, Long id) {
        if (id == null) {
            return null;
        }
        for (Map<String, Object> m : items) {
            if (num(m, "id") == id) {
                return m;
            }
        }
        return null;
    }

    Map<String, Object> city(Long id) {
        return byId(cities, id);
    }

    Map<String, Object> area(Long id) {
        return byId(areas, id);
    }

    Map<String, Object> spot(Long id) {
        return byId(spots, id);
    }

    Map<String, Object> user(Long id) {
        return byId(kept("users"), id);
    }

    /** The user registered with this phone, or null (also read by tests). */
    public Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : kept("users")) {
            if (String.valueOf(phone).equals(str(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    /** The SMS code last sent to the phone and not used yet, as the phone would receive it; null when none. */
    public String smsCode(String phone) {
        Map<String, Object> c = (Map<String, Object>) keptMap("codes").get(phone);
        return c == null ? null : (String) c.get("code");
    }

    /** The device a push service registered under this id (its pushTokens entry), or null. */
    public Map<String, Object> pushToken(String id) {
        return (Map<String, Object>) keptMap("pushTokens").get(id);
    }

    /** The user a token belongs to, or null when the token is unknown or expired. */
    Map<String, Object> userByToken(String token) {
        Map<String, Object> t = token == null ? null : (Map<String, Object>) keptMap("tokens").get(token);
        if (t == null || num(t, "expires") < System.currentTimeMillis()) {
            return null;
        }
        return user(num(t, "userId"));
    }

    String newToken(Map<String, Object> user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("userId", user.get("id"));
        t.put("expires", System.currentTimeMillis() + TOKEN_TTL);
        keptMap("tokens").put(token, t);
        return token;
    }

    // ---- 地理 ----

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double distance(Map<String, Object> place, double lat, double lng) {
        return Math.round(distance(dbl(place, "latitude"), dbl(place, "longitude"), lat, lng));
    }

    /**
     * Guide-map pixel of a point: the area's map shows latSpan degrees of latitude around the area's
     * centre, and as many metres across as its width/height ratio gives.
     */
    static int[] mapXY(Map<String, Object> area, double lat, double lng) {
        double w = dbl(area, "mapWidth"), h = dbl(area, "mapHeight"), span = dbl(area, "latSpan");
        double lngSpan = span * (w / h) / Math.cos(Math.toRadians(dbl(area, "latitude")));
        double x = (lng - dbl(area, "longitude") + lngSpan / 2) / lngSpan * w;
        double y = (dbl(area, "latitude") + span / 2 - lat) / span * h;
        return new int[] { (int) Math.round(x), (int) Math.round(y) };
    }

    /** The city nearest to a point. */
    Map<String, Object> nearestCity(double lat, double lng) {
        Map<String, Object> best = null;
        for (Map<String, Object> c : cities) {
            if (best == null || distance(c, lat, lng) < distance(best, lat, lng)) {
                best = c;
            }
        }
        return best;
    }

    /** The area whose radius holds the point (the nearest such), or null. */
    Map<String, Object> areaAt(double lat, double lng) {
        Map<String, Object> best = null;
        for (Map<String, Object> a : areas) {
            double d = distance(a, lat, lng);
            if (d <= dbl(a, "radius") && (best == null || d < distance(best, lat, lng))) {
                best = a;
            }
        }
        return best;
    }

    // ---- 报告 ----

    void report(String kind, Long id, Map<String, Object> user, Map<String, Object> extra) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("kind", kind);
        r.put("id", id);
        r.put("userId", user == null ? null : user.get("id"));
        r.put("time", System.currentTimeMillis());
        if (extra != null) {
            r.putAll(extra);
        }
        kept("reports").add(r);
    }

    /** How many reports of this kind were made, whatever they name (e.g. "launch"; also read by tests). */
    public int reports(String kind) {
        int n = 0;
        for (Map<String, Object> r : kept("reports")) {
            if (kind.equals(r.get("kind"))) {
                n++;
            }
        }
        return n;
    }

    /** The members of an older-guide chat group (GuideRoute; also read by tests). */
    public List<Object> chatMembers(String groupid) {
        List<Object> members = (List<Object>) keptMap("chatGroups").get(groupid);
        if (members == null) {
            members = new ArrayList<Object>();
            keptMap("chatGroups").put(groupid, members);
        }
        return members;
    }

    /** How many reports of a kind name the id (since the given time). */
    long count(String kind, long id, long since) {
        long n = 0;
        for (Map<String, Object> r : kept("reports")) {
            if (kind.equals(r.get("kind")) && r.get("id") != null && num(r, "id") == id && num(r, "time") >= since) {
                n++;
            }
        }
        return n;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    /** a time as the data writes it */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** The area's audio package: a zip of its spots' audio files. */
    byte[] packageZip(Map<String, Object> area) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buf);
        List<String> done = new ArrayList<String>();
        for (Map<String, Object> spot : list(area, "spots")) {
            String audio = str(spot, "audio");
            if (audio != null && !done.contains(audio)) {
                done.add(audio);
                zip.putNextEntry(new ZipEntry(audio));
                zip.write(Files.readAllBytes(new File(new File(dataDir, "files"), audio).toPath()));
                zip.closeEntry();
            }
        }
        zip.close();
        return buf.toByteArray();
    }
}

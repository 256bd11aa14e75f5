/*
 * Part of the stand-in server (stubs/server): host api.sdk.example, the API client stand-in's
 * server side. Each method of the client POSTs form parameters to /<methodName>; the method of
 * the same name here computes the reply from the store:
 *   {"code":200,"message":"ok","data":...,"count":<total before paging, for lists>}
 * and on refusal {"code":<400 bad input, 401 not logged in or token expired, 403 not yours,
 * 404 unknown>,"message":"..."}. Lists take offset and pageSize (default 0 and 10); "token"
 * names the logged-in user.
 */
package stubserver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Store.bool;
import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class SdkApi implements StubServer.Route {

    private final Store store;
    private final Random random = new Random();

    SdkApi(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request req) throws IOException {
        String name = req.path.substring(1);
        Object reply;
        try {
            Method m = SdkApi.class.getDeclaredMethod(name, StubServer.Request.class);
            // 只有接口方法（包内可见、返回 Object）能按路径调用
            if (m.getReturnType() != Object.class || Modifier.isPrivate(m.getModifiers())) {
                throw new NoSuchMethodException(name);
            }
            reply = m.invoke(this, req);
        } catch (NoSuchMethodException e) {
            reply = fail(404, "没有这个接口：" + name);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof NumberFormatException)) {
                throw new IOException(e.getCause());
            }
            reply = fail(400, "参数格式有误");
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        req.json(reply);
        store.save();
    }

    // ---- 应答 ----

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = fail(200, "ok");
        m.put("data", data);
        return m;
    }

    /** One page (offset, pageSize) of a list, with the list's total in count. */
    static Map<String, Object> page(List<?> all, StubServer.Request r) {
        long offset = r.getLong("offset") == null ? 0 : r.getLong("offset");
        long size = r.getLong("pageSize") == null ? 10 : r.getLong("pageSize");
        int from = (int) Math.min(all.size(), Math.max(0, offset));
        int to = (int) Math.min(all.size(), from + Math.max(0, size));
        Map<String, Object> m = ok(new ArrayList<Object>(all.subList(from, to)));
        m.put("count", (long) all.size());
        return m;
    }

    /** a map of the keys and values given in turn (also used by the older code's routes) */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** an id filter: absent, 0 or less means "any" */
    private static boolean any(Long id) {
        return id == null || id <= 0;
    }

    private static boolean has(String text, String keyword) {
        return keyword == null || (text != null && text.contains(keyword));
    }

    private Map<String, Object> me(StubServer.Request r) {
        return store.userByToken(r.get("token"));
    }

    private static Map<String, Object> loginFirst() {
        return fail(401, "登录已过期，请重新登录");
    }

    private static void sortByDistance(List<Map<String, Object>> items) {
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Double.compare(dbl(a, "distance"), dbl(b, "distance"));
            }
        });
    }

    private static void newestFirst(List<Map<String, Object>> items, final String key) {
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(b.get(key)).compareTo(String.valueOf(a.get(key)));
            }
        });
    }

    // ---- 数据形状 ----

    private Map<String, Object> citySummary(Map<String, Object> c) {
        return map("id", c.get("id"), "name", c.get("name"), "initial", c.get("initial"),
                "provinceId", c.get("provinceId"), "provinceName", c.get("provinceName"),
                "latitude", c.get("latitude"), "longitude", c.get("longitude"));
    }

    /** an area as list item (ScenicSpot); distance when a point is given */
    private Map<String, Object> areaItem(Map<String, Object> a, Double lat, Double lng) {
        Map<String, Object> m = map("id", a.get("id"), "sname", a.get("sname"), "logo", a.get("logo"),
                "introduction", a.get("introduction"), "audioUrl", a.get("audio"), "level", a.get("level"),
                "latitude", a.get("latitude"), "longitude", a.get("longitude"), "hasGuide", a.get("hasGuide"),
                "cityId", a.get("cityId"), "cityName", str(store.city(num(a, "cityId")), "name"),
                "phone", a.get("phone"));
        if (lat != null && lng != null) {
            m.put("distance", Store.distance(a, lat, lng));
        }
        return m;
    }

    private Map<String, Object> spotItem(Map<String, Object> s, Double lat, Double lng) {
        Map<String, Object> area = store.area(num(s, "areaId"));
        Map<String, Object> m = map("id", s.get("id"), "code", s.get("code"), "sname", s.get("sname"),
                "logo", s.get("logo"), "introduction", s.get("introduction"), "audioUrl", s.get("audio"),
                "areaId", area.get("id"), "areaName", area.get("sname"),
                "latitude", s.get("latitude"), "longitude", s.get("longitude"));
        int[] xy = Store.mapXY(area, dbl(s, "latitude"), dbl(s, "longitude"));
        m.put("mapX", xy[0]);
        m.put("mapY", xy[1]);
        m.put("isRecommended", bool(s, "recommended"));
        if (lat != null && lng != null) {
            m.put("distance", Store.distance(s, lat, lng));
        }
        return m;
    }

    private Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(a);
        m.put("cityName", str(store.city(num(a, "cityId")), "name"));
        Map<String, Object> area = store.area(a.get("areaId") == null ? null : num(a, "areaId"));
        m.put("areaName", area == null ? null : area.get("sname"));
        return m;
    }

    private Map<String, Object> photo(Map<String, Object> p, Double lat, Double lng) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(p);
        Map<String, Object> u = store.user(num(p, "userId"));
        m.put("userName", u == null ? null : u.get("name"));
        m.put("userAvatar", u == null ? null : u.get("avatar"));
        Map<String, Object> c = store.city(p.get("cityId") == null ? null : num(p, "cityId"));
        Map<String, Object> a = store.area(p.get("areaId") == null ? null : num(p, "areaId"));
        m.put("cityName", c == null ? null : c.get("name"));
        m.put("areaName", a == null ? null : a.get("sname"));
        if (lat != null && lng != null && p.get("latitude") != null) {
            m.put("distance", Store.distance(p, lat, lng));
        }
        return m;
    }

    private static Map<String, Object> profile(Map<String, Object> u) {
        return map("id", u.get("id"), "name", u.get("name"), "avatar", u.get("avatar"), "gender", u.get("gender"));
    }

    private static Map<String, Object> account(Map<String, Object> u, String token, boolean newUser) {
        Map<String, Object> m = profile(u);
        m.put("userId", u.get("id"));
        m.put("phone", u.get("phone"));
        m.put("token", token);
        m.put("newUser", newUser);
        return m;
    }

    private static Map<String, Object> relatedItem(Map<String, Object> a) {
        return map("id", a.get("id"), "sname", a.get("sname"), "logo", a.get("logo"),
                "introduction", a.get("introduction"), "level", a.get("level"));
    }

    /** a route with its spot count, its length along its spots and a walking/bus time */
    private Map<String, Object> route(Map<String, Object> area, Map<String, Object> route) {
        List<Object> ids = (List<Object>) route.get("spots");
        double metres = 0;
        Map<String, Object> last = null;
        for (Object id : ids) {
            Map<String, Object> s = store.spot(((Number) id).longValue());
            if (last != null) {
                metres += Store.distance(last, dbl(s, "latitude"), dbl(s, "longitude"));
            }
            last = s;
        }
        double speed = num(route, "mode") == 2 ? 5.0 : 1.2;  // 公交 / 步行, 米每秒
        long minutes = Math.round(metres / speed / 60) + 15L * ids.size();
        return map("id", route.get("id"), "areaId", area.get("id"), "name", route.get("name"),
                "mode", route.get("mode"), "spotCount", ids.size(), "spotIdList", ids,
                "distance", String.format("%.1f公里", metres / 1000),
                "duration", minutes >= 60 ? String.format("%.1f小时", minutes / 60.0) : minutes + "分钟",
                "image", area.get("map"), "logo", area.get("logo"),
                "introduction", ids.size() + "个景点，全程" + String.format("%.1f公里", metres / 1000));
    }

    private Map<String, Object> area(StubServer.Request r, String key) {
        return store.area(r.getLong(key));
    }

    // ---- 城市 ----

    Object queryCityTree(StubServer.Request r) {
        Long provinceId = r.getLong("provinceId");
        Map<String, List<Object>> groups = new java.util.TreeMap<String, List<Object>>();
        for (Map<String, Object> c : store.cities) {
            if (any(provinceId) || num(c, "provinceId") == provinceId) {
                String initial = str(c, "initial");
                if (!groups.containsKey(initial)) {
                    groups.put(initial, new ArrayList<Object>());
                }
                groups.get(initial).add(citySummary(c));
            }
        }
        List<Object> data = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
            data.add(map("initial", e.getKey(), "summaryList", e.getValue()));
        }
        return ok(data);
    }

    /** Cities ordered by how often they were browsed, then by their seeded rank. */
    private List<Map<String, Object>> hotCities() {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(store.cities);
        Collections.sort(all, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                long d = store.count("city", num(b, "id"), 0) - store.count("city", num(a, "id"), 0);
                return d != 0 ? (d > 0 ? 1 : -1) : Long.compare(num(a, "hotRank"), num(b, "hotRank"));
            }
        });
        return all;
    }

    Object queryHotCity(StubServer.Request r) {
        Long count = r.getLong("hotCityCount");
        List<Object> names = new ArrayList<Object>();
        for (Map<String, Object> c : hotCities()) {
            if (count == null || names.size() < count) {
                names.add(c.get("name"));
            }
        }
        return ok(names);
    }

    Object reportBrowseCity(StubServer.Request r) {
        Long id = r.getLong("cityID");
        if (store.city(id) == null) {
            return fail(404, "城市不存在");
        }
        store.report("city", id, me(r), null);
        return ok(store.count("city", id, 0));
    }

    Object getCityHome(StubServer.Request r) {
        Map<String, Object> city = store.city(r.getLong("cityId"));
        if (city == null) {
            return fail(404, "城市不存在");
        }
        long cityId = num(city, "id");
        List<Object> banners = new ArrayList<Object>();
        for (Map<String, Object> b : store.banners) {
            if (num(b, "cityId") == cityId) {
                banners.add(b);
            }
        }
        List<Map<String, Object>> travels = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.articles) {
            if ("travel".equals(a.get("type")) && num(a, "cityId") == cityId) {
                travels.add(article(a));
            }
        }
        newestFirst(travels, "createdTime");
        // 推荐：本市景区按等级、浏览次数排序；n日游取前n个
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.areas) {
            if (num(a, "cityId") == cityId) {
                areas.add(a);
            }
        }
        Collections.sort(areas, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                long d = num(b, "level") - num(a, "level");
                return (int) (d != 0 ? d : store.count("area", num(b, "id"), 0) - store.count("area", num(a, "id"), 0));
            }
        });
        List<Object> recommend = new ArrayList<Object>();
        List<Object> days = new ArrayList<Object>();
        String[] dayNames = { "一日游", "二日游", "三日游" };
        for (int i = 0; i < areas.size(); i++) {
            recommend.add(relatedItem(areas.get(i)));
            if (i < dayNames.length) {
                List<Object> plan = new ArrayList<Object>();
                for (Map<String, Object> a : areas.subList(0, i + 1)) {
                    plan.add(map("id", a.get("id"), "sname", a.get("sname"), "logo", a.get("logo")));
                }
                days.add(map("name", dayNames[i], "areaList", plan));
            }
        }
        List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.kept("photos")) {
            if (!bool(p, "isPrivate") && p.get("cityId") != null && num(p, "cityId") == cityId) {
                photos.add(photo(p, null, null));
            }
        }
        newestFirst(photos, "createdTime");
        return ok(map("id", city.get("id"), "name", city.get("name"), "logo", city.get("logo"),
                "bannerList", banners, "travelList", travels, "recommendList", recommend,
                "topCityList", days, "photoList", photos));
    }

    Object getCurrentLocation(StubServer.Request r) {
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        if (lat == null || lng == null) {
            return fail(400, "缺少经纬度");
        }
        Map<String, Object> city = store.nearestCity(lat, lng);
        Map<String, Object> area = store.areaAt(lat, lng);
        return ok(map("cityId", city.get("id"), "cityName", city.get("name"),
                "areaId", area == null ? null : area.get("id"), "areaName", area == null ? null : area.get("sname"),
                "distance", area == null ? null : Store.distance(area, lat, lng)));
    }

    // ---- 景区 ----

    Object queryAreaSummary(StubServer.Request r) {
        Long cityId = r.getLong("cityId"), level = r.getLong("level"), order = r.getLong("order");
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        String keyword = r.get("keyword"), hasGuide = r.get("hasGuide");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.areas) {
            if ((any(cityId) || num(a, "cityId") == cityId) && (level == null || num(a, "level") == level)
                    && (hasGuide == null || String.valueOf(a.get("hasGuide")).equals(hasGuide))
                    && (has(str(a, "sname"), keyword) || has(str(a, "introduction"), keyword))) {
                items.add(areaItem(a, lat, lng));
            }
        }
        if (order != null && (order == 2 || order == 3)) {
            final boolean byLevel = order == 3;   // 3: 等级高的在前；2: 浏览多的在前
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return byLevel ? Long.compare(num(b, "level"), num(a, "level"))
                            : Long.compare(store.count("area", num(b, "id"), 0), store.count("area", num(a, "id"), 0));
                }
            });
        } else if (lat != null && lng != null) {
            sortByDistance(items);
        }
        return page(items, r);
    }

    Object querySpotSummary(StubServer.Request r) {
        Long areaId = r.getLong("areaId"), cityId = r.getLong("cityId");
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        String keyword = r.get("keyword");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.spots) {
            if ((any(areaId) || num(s, "areaId") == areaId) && (any(cityId) || num(s, "cityId") == cityId)
                    && (has(str(s, "sname"), keyword) || has(str(s, "introduction"), keyword))) {
                items.add(spotItem(s, lat, lng));
            }
        }
        if (lat != null && lng != null) {
            sortByDistance(items);
        }
        return page(items, r);
    }

    Object getAreaDetail(StubServer.Request r) {
        Map<String, Object> a = area(r, "areaId");
        if (a == null) {
            return fail(404, "景区不存在");
        }
        Map<String, Object> d = relatedItem(a);
        d.put("latitude", a.get("latitude"));
        d.put("longitude", a.get("longitude"));
        d.put("images", a.get("images"));
        d.put("phone", a.get("phone"));
        // 服务：景区有哪类设施就有哪项服务
        List<Object> services = new ArrayList<Object>();
        String[][] kinds = { { "park", "park", "停车场" }, { "toilet", "toilet", "卫生间" }, { "wifi", "wifi", "无线网络" },
                { "shop", "business", "商店" } };   // 设施类型、服务类型（即导览地图的 type）、名称
        for (String[] k : kinds) {
            for (Map<String, Object> f : list(a, "facilities")) {
                if (k[0].equals(f.get("type"))) {
                    services.add(map("type", k[1], "name", k[2]));
                    break;
                }
            }
        }
        d.put("serviceList", services);
        List<Object> spots = new ArrayList<Object>();
        for (Map<String, Object> s : list(a, "spots")) {
            if (bool(s, "recommended")) {
                spots.add(map("id", s.get("id"), "sname", s.get("sname"), "logo", s.get("logo"), "introduction", s.get("introduction")));
            }
        }
        d.put("spotList", spots);
        List<Object> routes = new ArrayList<Object>();
        for (Map<String, Object> rt : list(a, "routes")) {
            routes.add(route(a, rt));
        }
        d.put("routeList", routes);
        // 相关景区：其余景区，近的在前，最多三个
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : store.areas) {
            if (o != a) {
                Map<String, Object> item = relatedItem(o);
                item.put("distance", Store.distance(o, dbl(a, "latitude"), dbl(a, "longitude")));
                others.add(item);
            }
        }
        sortByDistance(others);
        d.put("relatedAreaList", others.subList(0, Math.min(3, others.size())));
        List<Object> stories = new ArrayList<Object>();
        for (Map<String, Object> s : list(a, "stories")) {
            stories.add(map("id", s.get("id"), "name", s.get("title")));
        }
        d.put("storyList", stories);
        return ok(d);
    }

    Object getAreaMap(StubServer.Request r) throws IOException {
        Map<String, Object> a = area(r, "areaId");
        if (a == null) {
            return fail(404, "景区不存在");
        }
        List<Object> spots = new ArrayList<Object>();
        for (Map<String, Object> s : list(a, "spots")) {
            spots.add(spotItem(s, null, null));
        }
        List<Object> routes = new ArrayList<Object>();
        for (Map<String, Object> rt : list(a, "routes")) {
            routes.add(route(a, rt));
        }
        Map<String, Object> m = map("id", a.get("id"), "sname", a.get("sname"), "audioUrl", a.get("audio"),
                "mapUrl", Store.FILES_URL + a.get("map"), "mapWidth", a.get("mapWidth"), "mapHeight", a.get("mapHeight"),
                "packageUrl", Store.FILES_URL + "package_" + a.get("id") + ".zip",
                "packageSize", (long) store.packageZip(a).length, "spotList", spots, "routeList", routes);
        String[] kinds = { "toilet", "park", "wifi", "shop" };
        for (String kind : kinds) {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> f : list(a, "facilities")) {
                if (kind.equals(f.get("type"))) {
                    int[] xy = Store.mapXY(a, dbl(f, "latitude"), dbl(f, "longitude"));
                    items.add(map("id", f.get("id"), "name", f.get("name"), "businessType", f.get("businessType"),
                            "latitude", f.get("latitude"), "longitude", f.get("longitude"), "mapX", xy[0], "mapY", xy[1]));
                }
            }
            m.put(kind + "List", items);
        }
        // 坐标对照点：景点、设施，以及沿各条路线每隔约30米一个点（供“我的位置”就近取点）
        List<double[]> places = new ArrayList<double[]>();
        for (Map<String, Object> p : list(a, "spots")) {
            places.add(new double[] { dbl(p, "latitude"), dbl(p, "longitude") });
        }
        for (Map<String, Object> p : list(a, "facilities")) {
            places.add(new double[] { dbl(p, "latitude"), dbl(p, "longitude") });
        }
        for (Map<String, Object> rt : list(a, "routes")) {
            Map<String, Object> last = null;
            for (Object id : (List<Object>) rt.get("spots")) {
                Map<String, Object> s = store.spot(((Number) id).longValue());
                if (last != null) {
                    double lat0 = dbl(last, "latitude"), lng0 = dbl(last, "longitude");
                    int n = (int) (Store.distance(s, lat0, lng0) / 30);
                    for (int i = 1; i < n; i++) {
                        places.add(new double[] { lat0 + (dbl(s, "latitude") - lat0) * i / n, lng0 + (dbl(s, "longitude") - lng0) * i / n });
                    }
                }
                last = s;
            }
        }
        List<Object> points = new ArrayList<Object>();
        for (double[] ll : places) {
            int[] xy = Store.mapXY(a, ll[0], ll[1]);
            points.add(map("mapX", xy[0], "mapY", xy[1], "latitude", ll[0], "longitude", ll[1]));
        }
        m.put("coordinateList", points);
        return ok(m);
    }

    Object getSpotDetail(StubServer.Request r) {
        Map<String, Object> s = store.spot(r.getLong("spotId"));
        String code = r.get("spotCode");
        for (int i = 0; s == null && code != null && i < store.spots.size(); i++) {
            if (code.equals(store.spots.get(i).get("code"))) {
                s = store.spots.get(i);
            }
        }
        // 子景点（景点内的看点，id 为 景点id*100+序号）也有自己的详情
        Long childId = r.getLong("spotId");
        Map<String, Object> parent = s == null && childId != null ? store.spot(childId / 100) : null;
        int childIndex = childId == null ? -1 : (int) (childId % 100) - 1;
        if (parent != null && childIndex >= 0 && childIndex < ((List<Object>) parent.get("objects")).size()) {
            Object name = ((List<Object>) parent.get("objects")).get(childIndex);
            s = new LinkedHashMap<String, Object>(parent);
            s.put("id", childId);
            s.put("code", parent.get("code") + "-" + (childIndex + 1));
            s.put("sname", name);
            s.put("introduction", parent.get("sname") + "的" + name);
            s.put("objects", new ArrayList<Object>());
        }
        if (s == null) {
            return fail(404, "景点不存在");
        }
        store.report("spot", num(s, "id"), me(r), null);
        Map<String, Object> a = store.area(num(s, "areaId"));
        Map<String, Object> d = spotItem(s, null, null);
        d.put("mapUrl", Store.FILES_URL + a.get("map"));
        List<Object> intro = new ArrayList<Object>();
        intro.add(map("content", s.get("introduction"), "image", s.get("logo")));
        d.put("introList", intro);
        // 子景点：景点内的看点，摆在景点周围
        List<Object> children = new ArrayList<Object>();
        List<Object> objects = (List<Object>) s.get("objects");
        for (int i = 0; i < objects.size(); i++) {
            double angle = 2 * Math.PI * i / objects.size();
            children.add(map("id", num(s, "id") * 100 + i + 1, "sname", objects.get(i), "logo", s.get("logo"),
                    "introduction", s.get("sname") + "的" + objects.get(i), "audioUrl", s.get("audio"),
                    "mapX", (int) d.get("mapX") + (int) Math.round(80 * Math.cos(angle)),
                    "mapY", (int) d.get("mapY") + (int) Math.round(80 * Math.sin(angle))));
        }
        d.put("childList", children);
        List<Object> routes = new ArrayList<Object>();
        for (Map<String, Object> rt : list(a, "routes")) {
            if (((List<Object>) rt.get("spots")).contains(s.get("id"))) {
                routes.add(route(a, rt));
            }
        }
        d.put("routeList", routes);
        List<Object> others = new ArrayList<Object>();
        for (Map<String, Object> o : list(a, "spots")) {
            if (o != s && bool(o, "recommended")) {
                others.add(map("id", o.get("id"), "sname", o.get("sname"), "logo", o.get("logo"), "introduction", o.get("introduction")));
            }
        }
        d.put("spotList", others);
        return ok(d);
    }

    Object queryObjectSummary(StubServer.Request r) {
        Long cityId = r.getLong("cityId"), areaId = r.getLong("areaId"), spotId = r.getLong("spotId");
        String keyword = r.get("keyword");
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> s : store.spots) {
            if ((any(cityId) || num(s, "cityId") == cityId) && (any(areaId) || num(s, "areaId") == areaId)
                    && (any(spotId) || num(s, "id") == spotId)) {
                List<Object> objects = (List<Object>) s.get("objects");
                for (int i = 0; i < objects.size(); i++) {
                    if (has((String) objects.get(i), keyword)) {
                        items.add(map("id", num(s, "id") * 100 + i + 1, "name", objects.get(i), "spotId", s.get("id"),
                                "spotName", s.get("sname"), "logo", s.get("logo")));
                    }
                }
            }
        }
        return page(items, r);
    }

    /** Comfort: spot detail views in the last hour against the spot's capacity, in percent. */
    Object querySpotDataIndex(StubServer.Request r) {
        Map<String, Object> a = area(r, "areaId");
        if (a == null) {
            return fail(404, "景区不存在");
        }
        long since = System.currentTimeMillis() - 3600 * 1000;
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> s : list(a, "spots")) {
            double degree = 100.0 * store.count("spot", num(s, "id"), since) / Math.max(1, num(s, "capacity"));
            items.add(map("spotId", s.get("id"), "degree", degree));
        }
        return ok(items);
    }

    Object reportBrowseArea(StubServer.Request r) {
        Long id = r.getLong("areaId");
        if (store.area(id) == null) {
            return fail(404, "景区不存在");
        }
        store.report("area", id, me(r), null);
        return ok(store.count("area", id, 0));
    }

    Object queryAreaStorySummary(StubServer.Request r) {
        Long areaId = r.getLong("areaId");
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> a : store.areas) {
            if (any(areaId) || num(a, "id") == areaId) {
                for (Map<String, Object> s : list(a, "stories")) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>(s);
                    m.put("areaId", a.get("id"));
                    m.put("areaName", a.get("sname"));
                    items.add(m);
                }
            }
        }
        return page(items, r);
    }

    private Object guides(StubServer.Request r, boolean ofArea) {
        Long cityId = r.getLong("cityId"), areaId = r.getLong("areaId");
        String keyword = r.get("keyword");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.articles) {
            if ("guide".equals(a.get("type")) && (a.get("areaId") != null) == ofArea
                    && (any(cityId) || num(a, "cityId") == cityId) && (any(areaId) || num(a, "areaId") == areaId)
                    && (has(str(a, "title"), keyword) || has(str(a, "summary"), keyword))) {
                items.add(article(a));
            }
        }
        newestFirst(items, "createdTime");
        return page(items, r);
    }

    Object queryCityGuideSummary(StubServer.Request r) {
        return guides(r, false);
    }

    Object queryAreaGuideSummary(StubServer.Request r) {
        return guides(r, true);
    }

    // ---- 搜索 ----

    Object searchAllTarget(StubServer.Request r) {
        String keyword = r.get("keyword");
        if (keyword == null) {
            return fail(400, "请输入关键字");
        }
        Long cityId = r.getLong("id");
        store.report("search", null, me(r), map("keyword", keyword, "cityId", cityId));
        List<Object> targets = new ArrayList<Object>(), cities = new ArrayList<Object>(), countries = new ArrayList<Object>();
        for (Map<String, Object> a : store.areas) {
            boolean hit = has(str(a, "sname"), keyword);
            for (Map<String, Object> s : list(a, "spots")) {
                hit |= has(str(s, "sname"), keyword);
            }
            if (hit && (any(cityId) || num(a, "cityId") == cityId)) {
                targets.add(areaItem(a, null, null));
            }
        }
        for (Map<String, Object> c : store.cities) {
            if (has(str(c, "name"), keyword) || has(str(c, "provinceName"), keyword)) {
                cities.add(citySummary(c));
            }
            if (has(str(c, "country"), keyword) && !countries.contains(c.get("country"))) {
                countries.add(c.get("country"));
            }
        }
        return ok(map("targets", targets.isEmpty() ? null : targets, "citys", cities.isEmpty() ? null : cities,
                "countries", countries.isEmpty() ? null : countries));
    }

    /** Hot searches: places scored by the searches that named them and by how often they were browsed. */
    Object queryHotSearch(StubServer.Request r) {
        Long cityId = r.getLong("cityId"), limit = r.getLong("limit");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.cities) {
            if (any(cityId) || num(c, "id") == cityId) {
                items.add(map("id", c.get("id"), "name", c.get("name"), "type", "city",
                        "count", searches(str(c, "name")) + store.count("city", num(c, "id"), 0) + store.count("hotsearch", num(c, "id"), 0)));
            }
        }
        for (Map<String, Object> a : store.areas) {
            if (any(cityId) || num(a, "cityId") == cityId) {
                items.add(map("id", a.get("id"), "name", a.get("sname"), "type", "area",
                        "count", searches(str(a, "sname")) + store.count("area", num(a, "id"), 0)));
            }
        }
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(num(b, "count"), num(a, "count"));
            }
        });
        return ok(items.subList(0, (int) Math.min(items.size(), limit == null ? 10 : limit)));
    }

    private long searches(String name) {
        long n = 0;
        for (Map<String, Object> rep : store.kept("reports")) {
            String k = str(rep, "keyword");
            if ("search".equals(rep.get("kind")) && k != null && (name.contains(k) || k.contains(name))) {
                n++;
            }
        }
        return n;
    }

    Object reportHotSearch(StubServer.Request r) {
        Long cityId = r.getLong("cityId");
        store.report("hotsearch", cityId, store.user(r.getLong("uid")), map("type", r.getLong("type")));
        return ok(null);
    }

    // ---- 时光游记 ----

    Object queryTimeTravelSummary(StubServer.Request r) {
        Long cityId = r.getLong("regionId"), areaId = r.getLong("areaId");
        Long dayStart = r.getLong("dayStart"), dayEnd = r.getLong("dayEnd");
        String keyword = r.get("keyword");
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        boolean nearest = r.getBool("showLocationDistance") && lat != null && lng != null;
        String from = dayEnd == null ? null : daysAgo(dayEnd + 1), to = dayStart == null ? null : daysAgo(dayStart);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.kept("photos")) {
            String t = str(p, "createdTime");
            if (!bool(p, "isPrivate") && (any(cityId) || num(p, "cityId") == cityId) && (any(areaId) || num(p, "areaId") == areaId)
                    && (from == null || t.compareTo(from) >= 0) && (to == null || t.compareTo(to) < 0)
                    && (has(str(p, "title"), keyword) || has(str(p, "content"), keyword) || has(str(p, "address"), keyword))) {
                items.add(photo(p, lat, lng));
            }
        }
        if (nearest) {
            sortByDistance(items);
        } else {
            newestFirst(items, "createdTime");
        }
        return page(items, r);
    }

    /** the time that is days*24h before midnight of tomorrow, as the photos write it */
    private static String daysAgo(long days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.add(java.util.Calendar.DAY_OF_MONTH, 1 - (int) days);
        return Store.time(c.getTimeInMillis());
    }

    private Object photosOf(StubServer.Request r, long userId, boolean withPrivate) {
        Long cityId = r.getLong("cityId"), areaId = r.getLong("areaId");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.kept("photos")) {
            if (num(p, "userId") == userId && (withPrivate || !bool(p, "isPrivate"))
                    && (any(cityId) || num(p, "cityId") == cityId) && (any(areaId) || num(p, "areaId") == areaId)) {
                items.add(photo(p, null, null));
            }
        }
        newestFirst(items, "createdTime");
        return page(items, r);
    }

    Object queryHisTimeTravel(StubServer.Request r) {
        Map<String, Object> u = store.user(r.getLong("userId"));
        return u == null ? fail(404, "用户不存在") : photosOf(r, num(u, "id"), false);
    }

    Object queryMyTimeTravel(StubServer.Request r) {
        Map<String, Object> u = me(r);
        return u == null ? loginFirst() : photosOf(r, num(u, "id"), true);
    }

    Object publishTimeTravel(StubServer.Request r) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        byte[] pic = r.files.get("pic");
        if (r.get("name") == null) {
            return fail(400, "请输入标题");
        }
        if (pic == null || pic.length == 0) {
            return fail(400, "请选择照片");
        }
        long id = store.nextId();
        String image = "upload_" + id + ".jpg";
        store.uploads.put(image, pic);
        Double lat = r.getDouble("lat"), lng = r.getDouble("lng");
        Map<String, Object> city = lat == null || lng == null ? null : store.nearestCity(lat, lng);
        Map<String, Object> area = lat == null || lng == null ? null : store.areaAt(lat, lng);
        store.kept("photos").add(map("id", id, "userId", u.get("id"), "title", r.get("name"), "content", r.get("content"),
                "image", image, "address", r.get("address"), "latitude", lat, "longitude", lng,
                "cityId", city == null ? null : city.get("id"), "areaId", area == null ? null : area.get("id"),
                "dimension", r.getLong("ratio"), "isPrivate", r.getBool("isSecret"), "createdTime", Store.now()));
        u.put("points", num(u, "points") + 10);   // 每发布一篇奖励10积分，回复里是积分总数
        return ok(num(u, "points"));
    }

    private Object minePhoto(StubServer.Request r, Map<String, Object>[] out) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        Map<String, Object> p = Store.byId(store.kept("photos"), r.getLong("id"));
        if (p == null) {
            return fail(404, "游记不存在");
        }
        if (num(p, "userId") != num(u, "id")) {
            return fail(403, "只能修改自己的游记");
        }
        out[0] = p;
        return null;
    }

    Object limitTimeTravel(StubServer.Request r) {
        Map<String, Object>[] p = new Map[1];
        Object refused = minePhoto(r, p);
        if (refused != null) {
            return refused;
        }
        p[0].put("isPrivate", r.getBool("isUserPrivate"));
        return ok(p[0].get("isPrivate"));
    }

    Object deleteMyTimeTravel(StubServer.Request r) {
        Map<String, Object>[] p = new Map[1];
        Object refused = minePhoto(r, p);
        if (refused != null) {
            return refused;
        }
        store.kept("photos").remove(p[0]);
        return ok(p[0].get("id"));
    }

    // ---- 用户 ----

    private Object issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.keptMap("codes").put(phone, map("code", code, "expires", System.currentTimeMillis() + Store.CODE_TTL));
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    /** Checks and uses up the SMS code sent to the phone. */
    private boolean useCode(String phone, String code) {
        Map<String, Object> c = (Map<String, Object>) store.keptMap("codes").get(phone);
        if (c == null || code == null || !code.equals(c.get("code")) || num(c, "expires") < System.currentTimeMillis()) {
            return false;
        }
        store.keptMap("codes").remove(phone);
        return true;
    }

    Object readyRegister(StubServer.Request r) {
        String phone = r.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(400, "手机号码格式有误");
        }
        return issueCode(phone);
    }

    Object readyRetrieve(StubServer.Request r) {
        String phone = r.get("phone");
        if (store.userByPhone(phone) == null) {
            return fail(404, "该手机号尚未注册");
        }
        return issueCode(phone);
    }

    Object register(StubServer.Request r) {
        String phone = r.get("phone"), code = r.get("code"), invitation = r.get("invitationCode");
        if (r.get("password") == null) {
            return fail(400, "请输入密码");
        }
        if (invitation != null && !store.invitationCodes.contains(invitation)) {
            return fail(400, "邀请码无效");
        }
        if (!useCode(phone, code)) {
            return fail(400, "验证码错误或已过期");
        }
        Map<String, Object> u = store.userByPhone(phone);
        if (u != null) {
            return ok(account(u, null, false));     // 老用户：不改密码，由客户端引导找回
        }
        u = map("id", store.nextId(), "phone", phone, "password", r.get("password"),
                "name", "游客" + phone.substring(phone.length() - 4), "avatar", "", "gender", 0L, "points", 0L,
                "invitationCode", invitation);
        store.kept("users").add(u);
        return ok(account(u, store.newToken(u), true));
    }

    Object login(StubServer.Request r) {
        Map<String, Object> u = store.userByPhone(r.get("phone"));
        if (u == null) {
            return fail(404, "用户不存在");
        }
        if (!String.valueOf(u.get("password")).equals(r.get("password"))) {
            return fail(400, "密码错误");
        }
        return ok(account(u, store.newToken(u), false));
    }

    Object resetPassword(StubServer.Request r) {
        String phone = r.get("phone");
        Map<String, Object> u = store.userByPhone(phone);
        if (u == null) {
            return fail(404, "该手机号尚未注册");
        }
        if (r.get("password") == null) {
            return fail(400, "请输入密码");
        }
        if (!useCode(phone, r.get("verifyCode"))) {
            return fail(400, "验证码错误或已过期");
        }
        u.put("password", r.get("password"));
        // 重置密码后，之前的登录全部失效
        java.util.Iterator<Object> it = store.keptMap("tokens").values().iterator();
        while (it.hasNext()) {
            if (num((Map<String, Object>) it.next(), "userId") == num(u, "id")) {
                it.remove();
            }
        }
        return ok(null);
    }

    Object modifyPassword(StubServer.Request r) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        if (!String.valueOf(u.get("password")).equals(r.get("oldPassword"))) {
            return fail(400, "原密码错误");
        }
        if (r.get("newPassword") == null) {
            return fail(400, "请输入新密码");
        }
        u.put("password", r.get("newPassword"));
        return ok(null);
    }

    Object verifyPromotionCode(StubServer.Request r) {
        String code = r.get("code");
        return store.invitationCodes.contains(code) ? ok(code) : fail(400, "邀请码无效");
    }

    Object getHisUser(StubServer.Request r) {
        Map<String, Object> u = store.user(r.getLong("userId"));
        return u == null ? fail(404, "用户不存在") : ok(profile(u));
    }

    Object getMyUser(StubServer.Request r) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        Map<String, Object> m = profile(u);
        m.put("phone", u.get("phone"));
        return ok(m);
    }

    /** Areas the user went to: the ones browsed and the ones photographed, latest first. */
    private List<Object> latestAreas(long userId, Long limit) {
        List<Object[]> visits = new ArrayList<Object[]>();
        for (Map<String, Object> rep : store.kept("reports")) {
            if ("area".equals(rep.get("kind")) && rep.get("userId") != null && num(rep, "userId") == userId) {
                visits.add(new Object[] { Store.time(num(rep, "time")), rep.get("id") });
            }
        }
        for (Map<String, Object> p : store.kept("photos")) {
            if (num(p, "userId") == userId && p.get("areaId") != null) {
                visits.add(new Object[] { p.get("createdTime"), p.get("areaId") });
            }
        }
        Collections.sort(visits, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return String.valueOf(b[0]).compareTo(String.valueOf(a[0]));
            }
        });
        List<Object> items = new ArrayList<Object>();
        Set<Object> seen = new HashSet<Object>();
        for (Object[] v : visits) {
            if (seen.add(((Number) v[1]).longValue()) && (limit == null || items.size() < limit)) {
                Map<String, Object> m = areaItem(store.area(((Number) v[1]).longValue()), null, null);
                m.put("browseTime", v[0]);
                items.add(m);
            }
        }
        return items;
    }

    Object queryHisLatestArea(StubServer.Request r) {
        Map<String, Object> u = store.user(r.getLong("userId"));
        return u == null ? fail(404, "用户不存在") : ok(latestAreas(num(u, "id"), r.getLong("limit")));
    }

    Object queryMyLatestArea(StubServer.Request r) {
        Map<String, Object> u = me(r);
        return u == null ? loginFirst() : ok(latestAreas(num(u, "id"), r.getLong("limit")));
    }

    Object queryMyRecommendArea(StubServer.Request r) {
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        Long limit = r.getLong("limit");
        if (lat == null || lng == null) {
            return fail(400, "缺少经纬度");
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.areas) {
            items.add(areaItem(a, lat, lng));
        }
        sortByDistance(items);
        return ok(items.subList(0, (int) Math.min(items.size(), limit == null ? 10 : limit)));
    }

    // ---- 消息与推送 ----

    private Set<Long> readBy(Map<String, Object> u) {
        Set<Long> ids = new HashSet<Long>();
        Object read = u == null ? null : store.keptMap("read").get(String.valueOf(u.get("id")));
        if (read != null) {
            for (Object id : (List<Object>) read) {
                ids.add(((Number) id).longValue());
            }
        }
        return ids;
    }

    private void markRead(Map<String, Object> u, Set<Long> ids) {
        store.keptMap("read").put(String.valueOf(u.get("id")), new ArrayList<Object>(ids));
    }

    Object queryTouristMessage(StubServer.Request r) {
        Long cityId = r.getLong("cityId"), areaId = r.getLong("areaId"), type = r.getLong("type");
        Set<Long> read = readBy(me(r));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.messages) {
            if ((any(cityId) || m.get("cityId") == null || num(m, "cityId") == cityId)
                    && (any(areaId) || m.get("areaId") == null || num(m, "areaId") == areaId)
                    && (type == null || num(m, "type") == type)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(m);
                item.put("isRead", read.contains(num(m, "id")));
                items.add(item);
            }
        }
        newestFirst(items, "createdTime");
        return page(items, r);
    }

    Object readTouristMessage(StubServer.Request r) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        Long maxId = r.getLong("maxId");
        Set<Long> read = readBy(u);
        long unread = 0;
        for (Map<String, Object> m : store.messages) {
            if (maxId != null && num(m, "id") <= maxId) {
                read.add(num(m, "id"));
            } else if (!read.contains(num(m, "id"))) {
                unread++;
            }
        }
        markRead(u, read);
        return ok(unread);
    }

    Object ackTouristPushMessage(StubServer.Request r) {
        Map<String, Object> u = me(r);
        if (u == null) {
            return loginFirst();
        }
        Long id = r.getLong("id");
        if (Store.byId(store.messages, id) == null) {
            return fail(404, "消息不存在");
        }
        Set<Long> read = readBy(u);
        read.add(id);
        markRead(u, read);
        return ok(id);
    }

    Object reportPushToken(StubServer.Request r) {
        String clientId = r.get("clientId");
        if (clientId == null) {
            return fail(400, "缺少clientId");
        }
        Map<String, Object> u = me(r);
        store.keptMap("pushTokens").put(clientId, map("type", r.getLong("type"), "userId", u == null ? null : u.get("id")));
        return ok(null);
    }

    Object reportLaunchApp(StubServer.Request r) {
        store.report("launch", null, me(r), map("deviceId", r.get("deviceId"), "version", r.get("version")));
        return ok(store.config);
    }

    Object queryPartnerRestaurant(StubServer.Request r) {
        Long areaId = r.getLong("id");
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        String type = r.get("type") == null ? "restaurant" : r.get("type");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.partners) {
            if (type.equals(p.get("type")) && (any(areaId) || num(p, "areaId") == areaId)) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(p);
                if (lat != null && lng != null) {
                    m.put("distance", Store.distance(p, lat, lng));
                }
                items.add(m);
            }
        }
        if (lat != null && lng != null) {
            sortByDistance(items);
        }
        List<Object> responses = new ArrayList<Object>();
        responses.add(map("list", items));
        return ok(map("response", responses));
    }
}

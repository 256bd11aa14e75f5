/*
 * Part of the stand-in server (stubs/server): the older scenic tab's URLs (app/LvView/ on its hosts)
 * and the weather service it asks (apistore.baidu.com/microservice/):
 *   LvView/storelist    keystr -> the areas whose name holds it; or cityName (a city whose name
 *                       starts it or that it starts, "北京市" names 北京), type (1 by heat: browses
 *                       and comments; 2 by distance from longitude/latitude), p (ten to a page) ->
 *                       {"status":"ok","totalpages":"n","data":[{store_bh (the area's old id, see
 *                       GuideRoute), store_name, store_logo, support (1 with a guide, else 0),
 *                       xingji, totalxj, redu, praise, dist (km), comments_count, ...}]}
 *   LvView/getCityLogo  cityName -> msg: the city's picture
 *   LvView/aroundlist   cityName, type (restaurant|hotel|shop, none: all), sort (distance|score),
 *                       longitude/latitude (none or 0: the city's centre) -> msg: the city's
 *                       partners [{name, s_photo_url, avg_price, distance (m), service_score, address}]
 *   microservice/cityinfo  cityname -> retData {cityName, cityCode}, retMsg "success"
 *   microservice/weather   cityid (a cityCode) -> retData {city, citycode, weather, h_tmp, l_tmp, time},
 *                       errMsg "success"
 * Refusals: {"status":"no"|"error","msg":"<reason>"}; the weather service's: errNum -1 with its message.
 */
package stubserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.reply;
import static stubserver.Store.dbl;
import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class LvjingRoute implements StubServer.Route {

    private static final String[] PARTNER_TYPES = { "restaurant", "hotel", "shop" };

    private final Store store;

    LvjingRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Object reply;
        if ("cityinfo".equals(name) || "weather".equals(name)) {
            reply = weather(r, name);
        } else if ("storelist".equals(name)) {
            reply = storeList(r);
        } else if (city(r.get("cityName")) == null) {
            reply = reply("error", "没有这个城市：" + r.get("cityName"));
        } else if ("getCityLogo".equals(name)) {
            reply = reply("ok", Store.FILES_URL + str(city(r.get("cityName")), "logo"));
        } else if ("aroundlist".equals(name)) {
            reply = around(r, city(r.get("cityName")));
        } else {
            reply = reply("error", "没有这个接口：" + name);
        }
        r.json(reply);
    }

    /** the city a name names ("北京" and "北京市" both name 北京) */
    private Map<String, Object> city(String name) {
        for (Map<String, Object> c : store.cities) {
            if (name != null && !name.isEmpty() && (name.startsWith(str(c, "name")) || str(c, "name").startsWith(name))) {
                return c;
            }
        }
        return null;
    }

    private Object storeList(StubServer.Request r) throws IOException {
        final String key = r.get("keystr");
        Map<String, Object> city = key == null ? city(r.get("cityName")) : null;
        if (key == null && city == null) {
            return reply("no", "该地区暂无景区");
        }
        final double lat = r.getDouble("latitude") == null ? 0 : r.getDouble("latitude");
        final double lng = r.getDouble("longitude") == null ? 0 : r.getDouble("longitude");
        final List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.areas) {
            if (key != null ? str(a, "sname").contains(key) : num(a, "cityId") == num(city, "id")) {
                found.add(shown(a, lat, lng));
            }
        }
        if (found.isEmpty()) {
            return reply("no", key == null ? "该地区暂无景区" : "没有该景区");
        }
        final boolean byHeat = "1".equals(r.get("type"));
        if (key == null) {
            Collections.sort(found, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return byHeat ? Long.compare(Long.parseLong(str(b, "redu")), Long.parseLong(str(a, "redu")))
                            : Double.compare(Double.parseDouble(str(a, "dist")), Double.parseDouble(str(b, "dist")));
                }
            });
        }
        long p = r.getLong("p") == null ? 1 : Math.max(1, r.getLong("p"));
        List<Object> data = new ArrayList<Object>();
        for (int i = (int) (p - 1) * 10; i < found.size() && i < p * 10; i++) {
            data.add(found.get(i));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", "ok");
        m.put("totalpages", String.valueOf((found.size() + 9) / 10));
        m.put("data", data);
        return m;
    }

    /** an area as the older list shows it */
    private Map<String, Object> shown(Map<String, Object> a, double lat, double lng) throws IOException {
        String jqid = GuideRoute.jqid(a);
        long comments = 0, praise = 0;
        for (Map<String, Object> c : store.seeded("comments")) {
            if ("scenicSpot".equals(c.get("itemType")) && jqid.equals(c.get("itemId")) && num(c, "parentId") == 0) {
                comments++;
                praise += num(c, "star") >= 4 ? 1 : 0;
            }
        }
        Map<String, Object> city = store.city(num(a, "cityId"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("store_bh", jqid);
        m.put("store_name", a.get("sname"));
        m.put("cate_id", "1");
        m.put("store_logo", Store.FILES_URL + a.get("logo"));
        m.put("city_name", city.get("name"));
        m.put("city_bh", city.get("bh"));
        m.put("longitude", String.valueOf(a.get("longitude")));
        m.put("latitude", String.valueOf(a.get("latitude")));
        m.put("is_recommend", num(a, "level") >= 5 ? "1" : "0");
        m.put("support", Store.bool(a, "hasGuide") ? "1" : "0");
        m.put("xingji", num(a, "level") + "A");
        m.put("redu", String.valueOf(store.count("area", num(a, "id"), 0) + comments));
        m.put("praise", String.valueOf(praise));
        m.put("totalxj", String.valueOf(num(a, "level") * 2));
        m.put("dist", lat == 0 && lng == 0 ? "0" : String.format("%.1f", Store.distance(a, lat, lng) / 1000));
        m.put("type", "scenicSpot");
        m.put("briefH5", a.get("introduction"));
        m.put("comments_count", String.valueOf(comments));
        return m;
    }

    private Object around(StubServer.Request r, Map<String, Object> city) {
        String type = r.get("type");
        if (type != null && !java.util.Arrays.asList(PARTNER_TYPES).contains(type)) {
            return reply("error", "没有这个类别：" + type);
        }
        Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
        if (lat == null || lng == null || lat == 0 && lng == 0) {
            lat = dbl(city, "latitude");
            lng = dbl(city, "longitude");
        }
        final boolean byScore = "score".equals(r.get("sort"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.partners) {
            if (num(p, "cityId") == num(city, "id") && (type == null || type.equals(p.get("type")))) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("name", p.get("name"));
                m.put("s_photo_url", Store.FILES_URL + p.get("banner"));
                m.put("avg_price", p.get("avgPrice"));
                m.put("distance", String.valueOf((long) Store.distance(p, lat, lng)));
                m.put("service_score", p.get("score"));
                m.put("address", p.get("address"));
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return byScore ? str(b, "service_score").compareTo(str(a, "service_score"))
                        : Long.compare(Long.parseLong(str(a, "distance")), Long.parseLong(str(b, "distance")));
            }
        });
        return reply("ok", list);
    }

    private Object weather(StubServer.Request r, String name) {
        Map<String, Object> city = null;
        for (Map<String, Object> c : store.cities) {
            if ("cityinfo".equals(name) ? str(c, "name").equals(r.get("cityname")) : str(c, "weatherCode").equals(r.get("cityid"))) {
                city = c;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        String msg = city == null ? ("cityinfo".equals(name) ? "城市名称有误" : "城市代码有误") : "success";
        m.put("errNum", city == null ? -1L : 0L);
        m.put("cityinfo".equals(name) ? "retMsg" : "errMsg", msg);
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        if (city != null && "cityinfo".equals(name)) {
            d.put("cityName", city.get("name"));
            d.put("cityCode", city.get("weatherCode"));
        } else if (city != null) {
            Map<String, Object> w = (Map<String, Object>) city.get("weather");
            d.put("city", city.get("name"));
            d.put("citycode", city.get("weatherCode"));
            d.put("weather", w.get("weather"));
            d.put("h_tmp", w.get("high"));
            d.put("l_tmp", w.get("low"));
            d.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
        }
        m.put("retData", d);
        return m;
    }
}

/*
 * Part of the stand-in server (stubs/server): the older home's URLs (app/Home/ on its hosts):
 *   Home/articleList  cityName (as in Home/slider) or cityid (a city's old number, its "bh") ->
 *                   msg {articleList:[{name, type (travelStrategy|travelNote|travelInfo), list:[
 *                   the newest five guides, travel notes (with the published ones) and news, as
 *                   the HomeList lists give them (NotesRoute), the first "big", the others "small"]}]}
 *   Home/slider     cityName (a city whose name starts it or that it starts) -> the city's banners:
 *                   msg {sliderList:[{id, name, sliderPic, type, afterurl}]}; a banner about an area
 *                   is type scenicSpot with the area's old id (GuideRoute), the others type ad
 *   Home/spotEnter  latitude, longitude -> the area the position is in:
 *                   msg {atScenicSpot:{id (old id), name, logoPic}}; outside every area status "no"
 * Refusals: {"status":"no"|"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.reply;
import static stubserver.SdkApi.map;
import static stubserver.Store.num;
import static stubserver.Store.str;

class HomeRoute implements StubServer.Route {

    private final Store store;

    HomeRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Object reply;
        if ("articleList".equals(name)) {
            reply = articles(r.get("cityid") != null ? bh(r.get("cityid")) : r.get("cityName"));
        } else if ("slider".equals(name)) {
            reply = slider(r.get("cityName"));
        } else if ("spotEnter".equals(name)) {
            Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
            Map<String, Object> area = lat == null || lng == null ? null : store.areaAt(lat, lng);
            reply = area == null ? reply("no", "不在景区内") : reply("ok", map("atScenicSpot", spot(area)));
        } else {
            reply = reply("error", "没有这个接口：" + name);
        }
        r.json(reply);
    }

    /** the older home's groups, each the kind of article the HomeList lists give for it */
    private static final String[][] GROUPS = { { "travelStrategy", "热门攻略", "guide" },
            { "travelNote", "精华游记", "travel" }, { "travelInfo", "旅游资讯", "information" } };

    private String bh(String cityid) {
        for (Map<String, Object> c : store.cities) {
            if (cityid.equals(c.get("bh"))) {
                return str(c, "name");
            }
        }
        return null;
    }

    private Object articles(String cityName) {
        NotesRoute notes = new NotesRoute(store);
        List<Long> cities = cityName == null || "*".equals(cityName) ? new ArrayList<Long>() : notes.cities(cityName);
        if (cities.isEmpty()) {
            return reply("error", "没有这个城市：" + cityName);
        }
        List<Object> groups = new ArrayList<Object>();
        for (String[] g : GROUPS) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : store.articles) {
                if (g[2].equals(a.get("type")) && cities.contains(num(a, "cityId"))) {
                    items.add(a);
                }
            }
            for (Map<String, Object> n : "travel".equals(g[2]) ? store.kept("notes") : new ArrayList<Map<String, Object>>()) {
                if (Store.bool(n, "released") && cities.contains(num(n, "cityId"))) {
                    items.add(n);
                }
            }
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return str(b, "createdTime").compareTo(str(a, "createdTime"));
                }
            });
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < items.size() && i < 5; i++) {
                Map<String, Object> m = notes.item(items.get(i), g[2]);
                m.put("size", i == 0 ? "big" : "small");
                list.add(m);
            }
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("name", g[1]);
            group.put("type", g[0]);
            group.put("list", list);
            groups.add(group);
        }
        return reply("ok", map("articleList", groups));
    }

    private Object slider(String cityName) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> b : store.banners) {
            String city = str(store.city(num(b, "cityId")), "name");
            if (cityName != null && (cityName.startsWith(city) || city.startsWith(cityName))) {
                Map<String, Object> area = b.get("areaId") == null ? null : store.area(num(b, "areaId"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("id", area == null ? String.valueOf(b.get("id")) : GuideRoute.jqid(area));
                m.put("name", b.get("title"));
                m.put("sliderPic", Store.FILES_URL + b.get("image"));
                m.put("type", area == null ? "ad" : "scenicSpot");
                m.put("afterurl", b.get("href"));
                list.add(m);
            }
        }
        return list.isEmpty() ? reply("no", "没有这个城市的推荐") : reply("ok", map("sliderList", list));
    }

    private static Map<String, Object> spot(Map<String, Object> area) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", GuideRoute.jqid(area));
        m.put("name", area.get("sname"));
        m.put("logoPic", Store.FILES_URL + area.get("logo"));
        return m;
    }
}

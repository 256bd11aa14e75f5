/*
 * Part of the stand-in server (stubs/server): the older home's URLs (app/Home/ on its hosts):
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.reply;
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
        if ("slider".equals(name)) {
            reply = slider(r.get("cityName"));
        } else if ("spotEnter".equals(name)) {
            Double lat = r.getDouble("latitude"), lng = r.getDouble("longitude");
            Map<String, Object> area = lat == null || lng == null ? null : store.areaAt(lat, lng);
            reply = area == null ? reply("no", "不在景区内") : reply("ok", one("atScenicSpot", spot(area)));
        } else {
            reply = reply("error", "没有这个接口：" + name);
        }
        r.json(reply);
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
        return list.isEmpty() ? reply("no", "没有这个城市的推荐") : reply("ok", one("sliderList", list));
    }

    private static Map<String, Object> spot(Map<String, Object> area) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", GuideRoute.jqid(area));
        m.put("name", area.get("sname"));
        m.put("logoPic", Store.FILES_URL + area.get("logo"));
        return m;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(key, value);
        return m;
    }
}

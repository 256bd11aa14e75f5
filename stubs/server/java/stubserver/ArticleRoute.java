/*
 * Part of the stand-in server (stubs/server): host tourguide.example, the older code's home article
 * list, which the launch screen (SplashActivity) fetches and caches: POST
 * /v3/index.php/app/Home/articleList with cityName. Cities whose name starts with cityName match
 * ("北京" and "北" both name 北京); their articles come grouped by kind, newest first:
 *   {"status":"ok","msg":{"articleList":[{"name":"攻略","type":"guide","list":[
 *       {id, title, city, logoPic, AuthorName, date}, ...]}, ...]}}
 * No cityName, or no city of that name: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;

class ArticleRoute implements StubServer.Route {

    /** the kinds of article and the name each group is shown under */
    private static final String[][] KINDS = { { "guide", "攻略" }, { "travel", "游记" } };

    private final Store store;

    ArticleRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        if (!r.path.equals("/v3/index.php/app/Home/articleList")) {
            r.send(404, "text/plain; charset=UTF-8", ("no route for " + r.path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String cityName = r.get("cityName");
        List<Long> cityIds = new ArrayList<Long>();
        for (Map<String, Object> c : store.cities) {
            if (cityName != null && str(c, "name").startsWith(cityName)) {
                cityIds.add(num(c, "id"));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (cityIds.isEmpty()) {
            reply.put("status", "error");
            reply.put("msg", cityName == null ? "缺少城市名称" : "没有这个城市：" + cityName);
            r.json(reply);
            return;
        }
        List<Object> groups = new ArrayList<Object>();
        for (String[] kind : KINDS) {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : store.articles) {
                if (kind[0].equals(a.get("type")) && cityIds.contains(num(a, "cityId"))) {
                    items.add(item(a));
                }
            }
            Collections.sort(items, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return String.valueOf(b.get("date")).compareTo(String.valueOf(a.get("date")));
                }
            });
            if (!items.isEmpty()) {
                Map<String, Object> group = new LinkedHashMap<String, Object>();
                group.put("name", kind[1]);
                group.put("type", kind[0]);
                group.put("list", items);
                groups.add(group);
            }
        }
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("articleList", groups);
        reply.put("status", "ok");
        reply.put("msg", msg);
        r.json(reply);
    }

    private Map<String, Object> item(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", String.valueOf(a.get("id")));
        m.put("title", a.get("title"));
        m.put("city", str(store.city(num(a, "cityId")), "name"));
        m.put("logoPic", Store.FILES_URL + a.get("image"));
        m.put("AuthorName", a.get("author"));
        m.put("date", str(a, "createdTime").substring(0, 10));
        return m;
    }
}

/*
 * Part of the stand-in server (stubs/server): host tour.example, path /api-tourist/, the H5 pages
 * that WebViewActivity opens, made from the data and the store:
 *   area_story?storyId       a story of an area
 *   city_guide?guideId       a city guide (an article of type guide without area)
 *   area_guide?guideId       an area guide (an article of type guide with an area); an id that
 *                            names no such guide but an area gives that area's guides (the area's
 *                            detail page opens it with the area's id)
 *   disclaimer, privacy_policy   the texts of pages.json in the data folder
 *   area_overview?areaId     an area: level, city, phone, introduction, pictures, spots, audio
 *   object_overview?objectId an object inside a spot (id = spot id * 100 + its place in the spot)
 *   time_travel?travelId     a public time-travel photo with its author
 * Each page hands its share title, picture and text to the app's JS bridge (stub.setInfo), and
 * pages with audio answer the app's playMusic()/pauseMusic().
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static stubserver.Store.bool;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class TouristPageRoute implements StubServer.Route {

    private final Store store;

    TouristPageRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String page = r.path.substring(r.path.lastIndexOf('/') + 1);
        Page p;
        try {
            if ("area_story".equals(page)) {
                p = story(r.getLong("storyId"));
            } else if ("city_guide".equals(page)) {
                p = guide(r.getLong("guideId"), false);
            } else if ("area_guide".equals(page)) {
                p = guide(r.getLong("guideId"), true);
            } else if ("disclaimer".equals(page) || "privacy_policy".equals(page)) {
                p = text(page);
            } else if ("area_overview".equals(page)) {
                p = area(r.getLong("areaId"));
            } else if ("object_overview".equals(page)) {
                p = object(r.getLong("objectId"));
            } else if ("time_travel".equals(page)) {
                p = travel(r.getLong("travelId"));
            } else {
                p = null;
            }
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            Page missing = new Page("页面不存在", null, "");
            missing.shared = false;
            missing.body.append(para("您要找的内容不存在或已删除。"));
            r.send(404, "text/html; charset=UTF-8", missing.html().getBytes(StandardCharsets.UTF_8));
        } else {
            r.send(200, "text/html; charset=UTF-8", p.html().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- 页面 ----

    private Page story(Long id) {
        for (Map<String, Object> a : store.areas) {
            for (Map<String, Object> s : list(a, "stories")) {
                if (id != null && num(s, "id") == id) {
                    Page p = new Page(str(s, "title"), str(s, "image"), str(s, "summary"));
                    p.body.append(sub(str(a, "sname") + "的故事"));
                    p.body.append(img(str(s, "image")));
                    p.body.append(para(str(s, "summary")));
                    return p;
                }
            }
        }
        return null;
    }

    private Page guide(Long id, boolean ofArea) {
        Map<String, Object> g = Store.byId(store.articles, id);
        if (g == null || !"guide".equals(g.get("type")) || (g.get("areaId") != null) != ofArea) {
            return ofArea ? areaGuides(store.area(id)) : null;
        }
        Page p = new Page(str(g, "title"), str(g, "image"), str(g, "summary"));
        Map<String, Object> city = store.city(num(g, "cityId"));
        String where = ofArea ? str(store.area(num(g, "areaId")), "sname") : str(city, "name");
        p.body.append(sub(where + " · " + str(g, "author") + " · " + str(g, "createdTime")));
        p.body.append(img(str(g, "image")));
        p.body.append(para(str(g, "summary")));
        return p;
    }

    private Page areaGuides(Map<String, Object> a) {
        if (a == null) {
            return null;
        }
        Page p = new Page(str(a, "sname") + "攻略", str(a, "logo"), str(a, "introduction"));
        for (Map<String, Object> g : store.articles) {
            if ("guide".equals(g.get("type")) && g.get("areaId") != null && num(g, "areaId") == num(a, "id")) {
                p.body.append("<h3>").append(esc(str(g, "title"))).append("</h3>\n");
                p.body.append(sub(str(g, "author") + " · " + str(g, "createdTime")));
                p.body.append(img(str(g, "image")));
                p.body.append(para(str(g, "summary")));
            }
        }
        if (p.body.length() == 0) {
            p.body.append(para("这个景区还没有攻略。"));
        }
        return p;
    }

    private Page text(String name) throws IOException {
        Map<String, Object> t = (Map<String, Object>) store.read("pages.json").get(name);
        if (t == null) {
            return null;
        }
        Page p = new Page(str(t, "title"), null, "");
        for (Object line : (List<Object>) t.get("paragraphs")) {
            p.body.append(para(String.valueOf(line)));
        }
        return p;
    }

    private Page area(Long id) {
        Map<String, Object> a = store.area(id);
        if (a == null) {
            return null;
        }
        Page p = new Page(str(a, "sname"), str(a, "logo"), str(a, "introduction"));
        Map<String, Object> city = store.city(num(a, "cityId"));
        p.body.append(sub(num(a, "level") + "A级景区 · " + str(city, "name") + " · 电话 " + str(a, "phone")));
        for (Object image : (List<Object>) a.get("images")) {
            p.body.append(img(String.valueOf(image)));
        }
        p.body.append(para(str(a, "introduction")));
        p.audio(str(a, "audio"));
        List<Map<String, Object>> spots = list(a, "spots");
        if (!spots.isEmpty()) {
            p.body.append("<h3>景点</h3>\n");
            for (Map<String, Object> s : spots) {
                p.body.append("<p><b>").append(esc(str(s, "sname"))).append("</b> ").append(esc(str(s, "introduction"))).append("</p>\n");
            }
        }
        return p;
    }

    private Page object(Long id) {
        if (id == null) {
            return null;
        }
        Map<String, Object> s = store.spot(id / 100);
        if (s == null) {
            return null;
        }
        List<Object> objects = (List<Object>) s.get("objects");
        int i = (int) (id % 100) - 1;
        if (objects == null || i < 0 || i >= objects.size()) {
            return null;
        }
        String name = String.valueOf(objects.get(i));
        Page p = new Page(name, str(s, "logo"), str(s, "sname") + "的" + name);
        p.body.append(sub(str(store.area(num(s, "areaId")), "sname") + " · " + str(s, "sname")));
        p.body.append(img(str(s, "logo")));
        p.body.append(para(str(s, "sname") + "的" + name + "。" + str(s, "introduction")));
        p.audio(str(s, "audio"));
        return p;
    }

    private Page travel(Long id) {
        Map<String, Object> t = Store.byId(store.kept("photos"), id);
        if (t == null || bool(t, "isPrivate")) {
            return null;
        }
        Page p = new Page(str(t, "title"), str(t, "image"), str(t, "content"));
        Map<String, Object> u = store.user(num(t, "userId"));
        p.body.append(sub((u == null ? "" : str(u, "name") + " · ") + str(t, "createdTime")));
        p.body.append(img(str(t, "image")));
        p.body.append(para(str(t, "content")));
        if (t.get("address") != null) {
            p.body.append(sub("拍摄于 " + str(t, "address")));
        }
        return p;
    }

    // ---- HTML ----

    /** text for HTML (also used by the other routes' pages) */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static String para(String text) {
        return "<p>" + esc(text) + "</p>\n";
    }

    private static String sub(String text) {
        return "<p class=\"sub\">" + esc(text) + "</p>\n";
    }

    private static String img(String file) {
        return file == null ? "" : "<img src=\"" + Store.FILES_URL + esc(file) + "\">\n";
    }

    /** A page: title, its share picture and text, and the body built by the page's method. */
    private static class Page {
        final String title;
        final String pic;
        final String summary;
        final StringBuilder body = new StringBuilder();
        private String audio;
        boolean shared = true;

        Page(String title, String pic, String summary) {
            this.title = title;
            this.pic = pic;
            this.summary = summary;
        }

        void audio(String file) {
            audio = file;
        }

        String html() {
            StringBuilder h = new StringBuilder();
            h.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<title>").append(esc(title)).append("</title>")
                    .append("<style>body{font-family:sans-serif;margin:16px;color:#333}img{width:100%;margin:8px 0}")
                    .append(".sub{color:#888;font-size:13px}</style></head><body>\n")
                    .append("<h1>").append(esc(title)).append("</h1>\n")
                    .append(body);
            if (audio != null) {
                h.append("<audio id=\"guide\" src=\"").append(Store.FILES_URL).append(esc(audio)).append("\" controls></audio>\n");
            }
            h.append("<script>\n");
            if (audio != null) {
                h.append("function playMusic(){document.getElementById('guide').play();}\n")
                        .append("function pauseMusic(){document.getElementById('guide').pause();}\n");
            }
            // 不存在的页面（没有分享内容）不交分享信息
            if (shared) {
                h.append("if(window.stub){stub.setInfo(").append(js(title)).append(",")
                        .append(js(pic == null ? null : Store.FILES_URL + pic)).append(",").append(js(summary))
                        .append(");}\n");
            }
            h.append("</script>\n</body></html>\n");
            return h.toString();
        }
    }
}

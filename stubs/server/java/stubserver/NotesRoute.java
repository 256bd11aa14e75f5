/*
 * Part of the stand-in server (stubs/server): the older code's article lists and travel notes
 * (app/HomeList/ on its several hosts) and the pages they open:
 *   HomeList/jcglList  cityName, jqid (an area's old id, 10000 + its id, or a city id), p -> guides:
 *                      msg {travelStrategyList:[{id, title, logoPic, city, urlvalue, Essence}]}
 *   HomeList/jhyjList  cityName, jqid, p -> travel notes (the data's and the published ones):
 *                      msg {cityid, travelNoteList:[{id, title, logoPic, AuthorName, AuthorFace,
 *                      urlvalue, Essence, date}]}; with no more: {"status":"no","msg":{cityid}}
 *   HomeList/lyzxList  cityName, p -> news: msg {travelInfoList:[{id, title, logoPic, urlvalue, date}]}
 *   HomeList/addUserJhyj  userid, token, travelNote (the note as JSON: title, logoPic, date,
 *                      cityName, modelList [{text, picList [{picUrl}]}]), jqid, cityName, htmlzip
 *                      (a zip of the pictures, named as the note's paths end) -> msg: the new
 *                      note's id; the note is kept unpublished
 *   HomeList/releaseUserYj, delUserYj  id, userid -> publishes / deletes one's own note
 *   .../article.html?articleId, travelNote.html?noteId, guideDetails.html?guideId (a guide point: its spot)
 * cityName matches a city whose name starts it or that it starts ("北京市" names 北京); "*" or
 * none: all. Ten to a page (p from 1). Notes are kept in the store ("notes"), their pictures
 * with the uploads. Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static stubserver.ProfileRoute.face;
import static stubserver.ProfileRoute.reply;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.TouristPageRoute.esc;

@SuppressWarnings("unchecked")
class NotesRoute implements StubServer.Route {

    private static final String PAGES = "http://guide.example/ailv3/public/webview/html/";
    private static final String NOTE_PAGE = "http://notes-host.example/app/public/webview/html/travelNote.html?noteId=";

    private final Store store;

    NotesRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String method = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (method.endsWith(".html")) {
            page(r, method);
            return;
        }
        Object reply;
        if ("jcglList".equals(method) || "jhyjList".equals(method) || "lyzxList".equals(method)) {
            reply = articles(r, method);
        } else if ("addUserJhyj".equals(method)) {
            reply = add(r);
        } else if ("releaseUserYj".equals(method) || "delUserYj".equals(method)) {
            Map<String, Object> note = Store.byId(store.kept("notes"), r.getLong("id"));
            if (note == null || r.get("userid") == null || !r.get("userid").equals(str(note, "userId"))) {
                reply = reply("error", "只能操作自己的游记");
            } else if ("releaseUserYj".equals(method)) {
                note.put("released", true);
                reply = reply("ok", "发布成功");
            } else {
                store.kept("notes").remove(note);
                reply = reply("ok", "删除成功");
            }
        } else {
            reply = reply("error", "没有这个接口：" + method);
        }
        r.json(reply);
        store.save();
    }

    private Object articles(StubServer.Request r, String method) {
        String kind = "jcglList".equals(method) ? "guide" : "jhyjList".equals(method) ? "travel" : "information";
        List<Long> cities = cities(r.get("cityName"));
        String jqid = "information".equals(kind) ? null : r.get("jqid");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.articles) {
            if (kind.equals(a.get("type")) && matches(a, cities, jqid)) {
                items.add(a);
            }
        }
        if ("travel".equals(kind)) {
            for (Map<String, Object> n : store.kept("notes")) {
                if (Store.bool(n, "released") && matches(n, cities, jqid)) {
                    items.add(n);
                }
            }
        }
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return str(b, "createdTime").compareTo(str(a, "createdTime"));
            }
        });
        long p = r.getLong("p") == null ? 1 : r.getLong("p");
        List<Object> shown = new ArrayList<Object>();
        for (int i = (int) (p - 1) * 10; i >= 0 && i < items.size() && i < p * 10; i++) {
            shown.add(item(items.get(i), kind));
        }
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        if ("travel".equals(kind)) {
            msg.put("cityid", cities.size() == 1 ? String.valueOf(cities.get(0)) : "");
        }
        if (shown.isEmpty()) {
            return reply("no", "travel".equals(kind) ? msg : "没有更多的数据");
        }
        msg.put("guide".equals(kind) ? "travelStrategyList" : "travel".equals(kind) ? "travelNoteList" : "travelInfoList", shown);
        return reply("ok", msg);
    }

    /** the ids of the cities a name names; all cities for none or "*" */
    List<Long> cities(String name) {
        List<Long> ids = new ArrayList<Long>();
        for (Map<String, Object> c : store.cities) {
            if (name == null || "*".equals(name) || name.startsWith(str(c, "name")) || str(c, "name").startsWith(name)) {
                ids.add(num(c, "id"));
            }
        }
        return ids;
    }

    /** in one of the cities, and in the area jqid names (or the city, when it names a city) */
    private boolean matches(Map<String, Object> a, List<Long> cities, String jqid) {
        if (!cities.contains(num(a, "cityId"))) {
            return false;
        }
        if (jqid == null) {
            return true;
        }
        Map<String, Object> area = GuideRoute.area(store, jqid);
        return store.city(Long.valueOf(jqid)) != null ? jqid.equals(str(a, "cityId")) : area != null && area.get("id").equals(a.get("areaId"));
    }

    Map<String, Object> item(Map<String, Object> a, String kind) {
        boolean note = a.get("userId") != null;
        Map<String, Object> author = note ? store.user(num(a, "userId")) : null;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", String.valueOf(a.get("id")));
        m.put("title", a.get("title"));
        m.put("logoPic", a.get("image") == null ? "" : Store.FILES_URL + a.get("image"));
        if ("guide".equals(kind)) {
            m.put("city", str(store.city(num(a, "cityId")), "name"));
        }
        m.put("urlvalue", note || "travel".equals(kind) ? NOTE_PAGE + a.get("id") : PAGES + "article.html?articleId=" + a.get("id"));
        if (!"information".equals(kind)) {
            m.put("Essence", note ? "" : "精");
        }
        if ("travel".equals(kind)) {
            m.put("AuthorName", note ? str(author, "name") : a.get("author"));
            m.put("AuthorFace", note ? face(author) : "");
        }
        if (!"guide".equals(kind)) {
            m.put("date", str(a, "createdTime").substring(0, 10));
        }
        return m;
    }

    private Object add(StubServer.Request r) throws IOException {
        Map<String, Object> user = store.userByToken(r.get("token"));
        if (user == null || !String.valueOf(user.get("id")).equals(r.get("userid"))) {
            return reply("error", "登录已失效，请重新登录");
        }
        Map<String, Object> travel = r.get("travelNote") == null ? null : (Map<String, Object>) Store.parse(r.get("travelNote"));
        if (travel == null || str(travel, "title") == null) {
            return reply("error", "游记内容有误");
        }
        // 压缩包里的图片按文件名存进上传文件，游记里的路径按最后一段找到它们
        Map<String, String> pictures = new LinkedHashMap<String, String>();
        if (r.files.get("htmlzip") != null) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.files.get("htmlzip")));
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (!e.isDirectory() && !name.isEmpty()) {
                    String kept = "note" + store.nextId() + "_" + name;
                    store.uploads.put(kept, StubServer.Request.readAll(zip));
                    pictures.put(name, kept);
                }
            }
        }
        Map<String, Object> n = new LinkedHashMap<String, Object>();
        n.put("id", store.nextId());
        n.put("userId", user.get("id"));
        n.put("title", travel.get("title"));
        List<Long> cities = cities(r.get("cityName"));
        n.put("cityId", cities.size() == 1 ? cities.get(0) : null);
        Map<String, Object> area = GuideRoute.area(store, r.get("jqid"));
        n.put("areaId", area == null ? null : area.get("id"));
        n.put("image", picture(pictures, str(travel, "logoPic")));
        List<Object> modules = new ArrayList<Object>();
        for (Map<String, Object> m : list(travel, "modelList")) {
            List<Object> pics = new ArrayList<Object>();
            for (Map<String, Object> pic : list(m, "picList")) {
                if (picture(pictures, str(pic, "picUrl")) != null) {
                    pics.add(picture(pictures, str(pic, "picUrl")));
                }
            }
            Map<String, Object> module = new LinkedHashMap<String, Object>();
            module.put("text", m.get("text") == null ? "" : m.get("text"));
            module.put("pics", pics);
            modules.add(module);
        }
        n.put("modules", modules);
        n.put("released", false);
        n.put("createdTime", Store.now());
        store.kept("notes").add(n);
        return reply("ok", String.valueOf(n.get("id")));
    }

    private static String picture(Map<String, String> pictures, String path) {
        return path == null ? null : pictures.get(path.substring(path.lastIndexOf('/') + 1));
    }

    private void page(StubServer.Request r, String name) throws IOException {
        StringBuilder b = new StringBuilder();
        Map<String, Object> a = null;
        if ("travelNote.html".equals(name)) {
            a = Store.byId(store.kept("notes"), r.getLong("noteId"));
            if (a != null) {
                Map<String, Object> u = store.user(num(a, "userId"));
                b.append(head(str(a, "title"), str(u, "name") + " · " + str(a, "createdTime"), str(a, "image")));
                for (Map<String, Object> m : list(a, "modules")) {
                    b.append("<p>").append(esc(str(m, "text"))).append("</p>\n");
                    for (Object pic : (List<Object>) m.get("pics")) {
                        b.append("<img src=\"").append(Store.FILES_URL).append(pic).append("\" width=\"100%\">\n");
                    }
                }
            }
        }
        if (a == null && ("travelNote.html".equals(name) || "article.html".equals(name))) {
            a = Store.byId(store.articles, r.getLong("travelNote.html".equals(name) ? "noteId" : "articleId"));
            if (a != null) {
                b.append(head(str(a, "title"), str(a, "author") + " · " + str(a, "createdTime"), str(a, "image")));
                b.append("<p>").append(esc(str(a, "summary"))).append("</p>\n");
            }
        } else if ("guideDetails.html".equals(name)) {
            a = GuideRoute.spot(store, r.get("guideId"));
            if (a != null) {
                b.append(head(str(a, "sname"), str(store.area(num(a, "areaId")), "sname"), str(a, "logo")));
                b.append("<p>").append(esc(str(a, "introduction"))).append("</p>\n");
            }
        }
        if (a == null) {
            r.send(404, "text/html; charset=UTF-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(str(a, a.get("sname") != null ? "sname" : "title"))
                + "</title></head>\n<body>\n" + b + "</body></html>\n";
        r.send(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String head(String title, String byline, String image) {
        return "<h2>" + esc(title) + "</h2>\n<p><small>" + esc(byline) + "</small></p>\n"
                + (image == null ? "" : "<img src=\"" + Store.FILES_URL + image + "\" width=\"100%\">\n");
    }
}

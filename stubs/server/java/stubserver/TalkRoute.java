/*
 * Part of the stand-in server (stubs/server): the older code's talk (脱口秀) URLs, registered for
 * <BASEURL>app/Talk/ (URLUtil.ITALK*), service.example/index.php/app/Talk/ and
 * talk.example/index.php/app/Talk/ (LvtuItalkActivity, ItalkAdapter), and the share page:
 *   getTalkList      jqid (the area's old id, 10000 + its id) -> the area's talks, newest first: {"status":"ok","msg":[talk, ...]}
 *   GetMyTalkDetail  id -> {"status":"ok","msg":talk}
 *   uploadMyTalk     jqid, title, duration, token, audiofile (the recording) -> msg: the new talk
 *   addPraise        itemType=iTalk, itemId -> msg: the talk's praise count
 *   DeleteMyTalk     id, token (the talk's author) -> msg: the id
 *   iTalkShow.html   italkId -> a page with the talk's title, author and audio
 * A talk: {id, title, audiofile, duration, logofile, userid, username, addtime, praise, comments}.
 * Talks are kept in the store ("talks"), seeded from talks.json; recordings are kept with the
 * uploads (talk_<id>.<ext>); comments are the ones CommentRoute keeps (itemType iTalk).
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.face;
import static stubserver.ProfileRoute.reply;
import static stubserver.Store.num;
import static stubserver.Store.str;

class TalkRoute implements StubServer.Route {

    private final Store store;

    TalkRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        store.seeded("talks");
        store.seeded("comments");
        String method = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> talk = Store.byId(store.kept("talks"), r.getLong("iTalkShow.html".equals(method)
                ? "italkId" : "addPraise".equals(method) ? "itemId" : "id"));
        Map<String, Object> user = store.userByToken(r.get("token"));
        Object reply;
        if ("getTalkList".equals(method)) {
            List<Object> list = new ArrayList<Object>();
            Map<String, Object> area = GuideRoute.area(store, r.get("jqid"));
            for (Map<String, Object> t : store.kept("talks")) {
                if (area != null && area.get("id").equals(t.get("areaId"))) {
                    list.add(0, shown(t));
                }
            }
            reply = reply("ok", list);
        } else if ("uploadMyTalk".equals(method)) {
            reply = upload(r, user);
        } else if (!Arrays.asList("GetMyTalkDetail", "addPraise", "DeleteMyTalk", "iTalkShow.html").contains(method)) {
            reply = reply("error", "没有这个接口：" + method);
        } else if (talk == null) {
            reply = reply("error", "脱口秀不存在");
        } else if ("iTalkShow.html".equals(method)) {
            Map<String, Object> t = shown(talk);
            r.send(200, "text/html; charset=UTF-8", ("<html><body><h3>" + t.get("title") + "</h3><p>"
                    + t.get("username") + "  " + t.get("addtime") + "</p><audio controls src=\"" + t.get("audiofile")
                    + "\"></audio></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        } else if ("GetMyTalkDetail".equals(method)) {
            reply = reply("ok", shown(talk));
        } else if ("addPraise".equals(method)) {
            talk.put("praise", num(talk, "praise") + 1);
            reply = reply("ok", String.valueOf(num(talk, "praise")));
        } else if (user == null) {
            reply = reply("error", "登录已失效，请重新登录");
        } else if (num(user, "id") != num(talk, "userId")) {
            reply = reply("error", "只能删除自己的脱口秀");
        } else {
            store.kept("talks").remove(talk);
            reply = reply("ok", String.valueOf(talk.get("id")));
        }
        r.json(reply);
        store.save();
    }

    private Object upload(StubServer.Request r, Map<String, Object> user) {
        byte[] audio = r.files.get("audiofile");
        String title = r.get("title");
        if (user == null) {
            return reply("error", "登录已失效，请重新登录");
        } else if (audio == null || audio.length == 0) {
            return reply("error", "没有录音");
        } else if (title == null || title.trim().isEmpty()) {
            return reply("error", "标题不能为空");
        }
        Map<String, Object> t = new LinkedHashMap<String, Object>();
        t.put("id", store.nextId());
        Map<String, Object> area = GuideRoute.area(store, r.get("jqid"));
        t.put("areaId", area == null ? null : area.get("id"));
        t.put("userId", user.get("id"));
        t.put("title", title.trim());
        String name = r.fileNames.get("audiofile");
        t.put("audio", "talk_" + t.get("id") + name.substring(Math.max(0, name.lastIndexOf('.'))));
        t.put("duration", r.getLong("duration") == null ? 0 : r.getLong("duration"));
        t.put("praise", 0L);
        t.put("time", Store.now());
        store.uploads.put(str(t, "audio"), audio);
        store.kept("talks").add(t);
        return reply("ok", shown(t));
    }

    private Map<String, Object> shown(Map<String, Object> t) {
        Map<String, Object> u = store.user(num(t, "userId"));
        long comments = 0;
        for (Map<String, Object> c : store.kept("comments")) {
            if ("iTalk".equals(c.get("itemType")) && String.valueOf(t.get("id")).equals(c.get("itemId"))) {
                comments++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", String.valueOf(t.get("id")));
        m.put("title", t.get("title"));
        m.put("audiofile", Store.FILES_URL + t.get("audio"));
        m.put("duration", String.valueOf(num(t, "duration")));
        m.put("logofile", face(u));
        m.put("userid", String.valueOf(num(t, "userId")));
        m.put("username", u == null ? "" : str(u, "name"));
        m.put("addtime", t.get("time"));
        m.put("praise", String.valueOf(num(t, "praise")));
        m.put("comments", String.valueOf(comments));
        return m;
    }
}

/*
 * Part of the stand-in server (stubs/server): the older code's comment URLs (URLUtil.LVJINGGETCOMMENT
 * and LVJINGADDCOMMENT, <BASEURL>app/Comment/), registered for .../app/Comment/:
 *   getcomment  itemType (scenicSpot|travelNote|iTalk), itemId -> the item's comments, newest first,
 *               each with its replies oldest first:
 *               {"status":"ok","msg":{"commentList":[{commentId, authorName, authorFace, commentDate,
 *               commentText, star, replyList:[...]}]}}
 *   addcomment  itemType, itemId, content, star, commentId (the comment replied to, or empty),
 *               token (the log-in token the store issued) -> {"status":"ok","msg":{the new comment}}
 * Comments are kept in the store ("comments"), seeded from comments.json in the data folder.
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.face;
import static stubserver.ProfileRoute.reply;
import static stubserver.Store.num;
import static stubserver.Store.str;

class CommentRoute implements StubServer.Route {

    private final Store store;

    CommentRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        store.seeded("comments");
        String method = r.path.substring(r.path.lastIndexOf('/') + 1);
        String type = r.get("itemType"), item = r.get("itemId");
        Object reply;
        if (!"getcomment".equals(method) && !"addcomment".equals(method)) {
            reply = reply("error", "没有这个接口：" + method);
        } else if (type == null || item == null) {
            reply = reply("error", "缺少评论对象");
        } else if ("getcomment".equals(method)) {
            Map<String, Object> msg = new LinkedHashMap<String, Object>();
            msg.put("commentList", comments(type, item));
            reply = reply("ok", msg);
        } else {
            reply = add(r, type, item);
        }
        r.json(reply);
        store.save();
    }

    /** The comments on an item (not the replies), newest first. */
    private List<Object> comments(String type, String item) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> c : store.kept("comments")) {
            if (type.equals(c.get("itemType")) && item.equals(c.get("itemId")) && num(c, "parentId") == 0) {
                Map<String, Object> m = shown(c);
                m.put("replyList", replies(num(c, "id")));
                list.add(0, m);
            }
        }
        return list;
    }

    /** every reply in the thread under a comment, oldest first */
    private List<Object> replies(long id) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> c : store.kept("comments")) {
            if (num(c, "parentId") == id) {
                list.add(shown(c));
                list.addAll(replies(num(c, "id")));
            }
        }
        return list;
    }

    private Map<String, Object> shown(Map<String, Object> c) {
        Map<String, Object> u = store.user(num(c, "userId"));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("commentId", String.valueOf(c.get("id")));
        m.put("authorName", u == null ? "" : str(u, "name"));
        m.put("authorFace", face(u));
        m.put("commentDate", c.get("time"));
        m.put("commentText", c.get("text"));
        m.put("star", String.valueOf(num(c, "star")));
        m.put("replyList", new ArrayList<Object>());
        return m;
    }

    private Object add(StubServer.Request r, String type, String item) {
        Map<String, Object> user = store.userByToken(r.get("token"));
        if (user == null) {
            return reply("error", "登录已失效，请重新登录");
        }
        String content = r.get("content");
        if (content == null || content.trim().isEmpty()) {
            return reply("error", "评论内容不能为空");
        }
        long parent = r.getLong("commentId") == null ? 0 : r.getLong("commentId");
        Map<String, Object> replied = Store.byId(store.kept("comments"), parent);
        if (parent != 0 && (replied == null || !item.equals(replied.get("itemId")))) {
            return reply("error", "回复的评论不存在");
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("id", store.nextId());
        c.put("itemType", type);
        c.put("itemId", item);
        c.put("parentId", parent);
        c.put("userId", user.get("id"));
        c.put("text", content.trim());
        c.put("star", parent == 0 && r.getLong("star") != null ? Math.max(0, Math.min(5, r.getLong("star"))) : 0L);
        c.put("time", Store.now());
        store.kept("comments").add(c);
        return reply("ok", shown(c));
    }
}

/*
 * Part of the stand-in server (stubs/server): the older code's profile URLs under
 * <host>/portal/index.php/app/UserRegist/ (UserInformationActivity's https URLs; they arrive
 * through TlsProxy; the route is registered for .../app/).
 * Form or multipart parameters; the user is named by "id" and proved by the log-in "token" the
 * store issued for that user. Replies: {"status":"ok","msg":<result>}, or
 * {"status":"error","msg":"<reason>"}.
 *   uploadimg  file (the picture), type, mac -> msg: the picture's URL (kept with the uploads)
 *   edit       nickName, birthday, sex ("0" female, "1" male), area, sign, imgUrl (optional), mac
 *              -> msg: the stored profile {imgUrl, nickName, birthday, sex, area, sign}
 * The profile is the same user record the API server keeps (name, gender 1 male / 2 female,
 * avatar as a file name), plus birthday, area and sign.
 */
package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;

class ProfileRoute implements StubServer.Route {

    final Store store;

    ProfileRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String method = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> user = user(r);
        Object reply;
        if (!"uploadimg".equals(method) && !"edit".equals(method)) {
            reply = reply("error", "没有这个接口：" + method);
        } else if (user == null) {
            reply = reply("error", "登录已失效，请重新登录");
        } else if ("uploadimg".equals(method)) {
            reply = uploadimg(r);
        } else {
            reply = edit(r, user);
        }
        r.json(reply);
        store.save();
    }

    /** The user named by id, when the token is that user's. */
    private Map<String, Object> user(StubServer.Request r) {
        Map<String, Object> byToken = store.userByToken(r.get("token"));
        String id = r.get("id");
        if (byToken == null || id == null || !id.equals(String.valueOf(num(byToken, "id")))) {
            return null;
        }
        return byToken;
    }

    private Object uploadimg(StubServer.Request r) {
        byte[] picture = r.files.get("file");
        if (picture == null || picture.length == 0) {
            return reply("error", "请选择头像图片");
        }
        String name = "avatar_" + store.nextId() + ".jpg";
        store.uploads.put(name, picture);
        return reply("ok", Store.FILES_URL + name);
    }

    Object edit(StubServer.Request r, Map<String, Object> u) {
        String nickName = r.get("nickName"), sex = r.get("sex");
        if (nickName == null || nickName.trim().isEmpty()) {
            return reply("error", "昵称不能为空");
        }
        if (!"0".equals(sex) && !"1".equals(sex)) {
            return reply("error", "请选择性别");
        }
        u.put("name", nickName);
        u.put("gender", "0".equals(sex) ? 2L : 1L);
        u.put("birthday", r.get("birthday"));
        u.put("area", r.get("area"));
        u.put("sign", r.get("sign"));
        keepAvatar(r, u);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("imgUrl", face(u));
        m.put("nickName", nickName);
        m.put("birthday", text(u, "birthday"));
        m.put("sex", sex);
        m.put("area", text(u, "area"));
        m.put("sign", text(u, "sign"));
        return reply("ok", m);
    }

    /** Keeps the picture the edit names (imgUrl, as uploadimg gave it) as the user's avatar. */
    static void keepAvatar(StubServer.Request r, Map<String, Object> u) {
        String imgUrl = r.get("imgUrl");
        if (imgUrl != null) {
            // 头像按文件名保存，与上传的图片对应
            u.put("avatar", imgUrl.substring(imgUrl.lastIndexOf('/') + 1));
        }
    }

    /** The user's avatar as a URL, "" when none (also used by the other routes of the older code). */
    static String face(Map<String, Object> u) {
        String avatar = u == null ? null : str(u, "avatar");
        return avatar == null || avatar.isEmpty() ? "" : Store.FILES_URL + avatar;
    }

    private static String text(Map<String, Object> u, String key) {
        String v = str(u, key);
        return v == null ? "" : v;
    }

    static Map<String, Object> reply(String status, Object msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }
}

/*
 * Part of the stand-in server (stubs/server): the older code's URLs under URLUtil.BASEURL's app/
 * that the account screens call, and Utils.UpdateUtil's own version check URL
 * (<host>/v3/index.php/app/Base/checkVersion). It is registered for .../app/ and picks the method
 * by the rest of the path:
 *   Base/checkVersion   type, versioncode, mac -> the newest release of that type (versions.json in
 *                       the data folder) when it is newer than versioncode:
 *                       {"status":"ok","msg":{versioncode, versionname, installurl, versiondesc[]}},
 *                       else {"status":"no","msg":"已是最新版本"}
 *   UserRegist/uploadimg  id, token, type, mac, file -> msg: the picture's URL (kept with the uploads)
 *   UserRegist/edit       id, token, nickName, imgUrl (optional), mac -> msg: the stored
 *                         {imgUrl, nickName}
 * The user is named by "id" and proved by the log-in "token" the store issued for that user; the
 * profile is the same user record the API server keeps (name, avatar as a file name).
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ProfileRoute.reply;
import static stubserver.ProfileRoute.uploadimg;
import static stubserver.ProfileRoute.user;
import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class BaseUrlRoute implements StubServer.Route {

    private final Store store;

    BaseUrlRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String method = r.path.substring(r.path.indexOf("/app/") + 5);
        Object reply;
        if ("Base/checkVersion".equals(method)) {
            reply = checkVersion(r);
        } else if ("UserRegist/uploadimg".equals(method) || "UserRegist/edit".equals(method)) {
            Map<String, Object> user = user(store, r);
            if (user == null) {
                reply = reply("error", "登录已失效，请重新登录");
            } else if (method.endsWith("uploadimg")) {
                reply = uploadimg(store, r);
            } else {
                reply = edit(r, user);
            }
        } else {
            reply = reply("error", "没有这个接口：" + method);
        }
        r.json(reply);
        store.save();
    }

    private Object checkVersion(StubServer.Request r) throws IOException {
        Map<String, Object> all = (Map<String, Object>) Store.parse(new String(
                Files.readAllBytes(new File(store.dataDir, "versions.json").toPath()), StandardCharsets.UTF_8));
        Object releases = r.get("type") == null ? null : all.get(r.get("type"));
        if (releases == null) {
            return reply("error", "未知的客户端类型");
        }
        long asked = r.getLong("versioncode") == null ? 0 : r.getLong("versioncode");
        Map<String, Object> newest = null;
        for (Map<String, Object> release : (List<Map<String, Object>>) releases) {
            if (newest == null || num(release, "versioncode") > num(newest, "versioncode")) {
                newest = release;
            }
        }
        if (newest == null || num(newest, "versioncode") <= asked) {
            return reply("no", "已是最新版本");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("versioncode", String.valueOf(num(newest, "versioncode")));
        m.put("versionname", str(newest, "versionname"));
        m.put("installurl", str(newest, "installurl"));
        m.put("versiondesc", newest.get("versiondesc"));
        return reply("ok", m);
    }

    private Object edit(StubServer.Request r, Map<String, Object> u) {
        String nickName = r.get("nickName");
        if (nickName == null || nickName.trim().isEmpty()) {
            return reply("error", "昵称不能为空");
        }
        u.put("name", nickName);
        String imgUrl = r.get("imgUrl");
        if (imgUrl != null) {
            // 头像按文件名保存，与上传的图片对应
            u.put("avatar", imgUrl.substring(imgUrl.lastIndexOf('/') + 1));
        }
        String avatar = str(u, "avatar");
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("imgUrl", avatar == null || avatar.isEmpty() ? "" : Store.FILES_URL + avatar);
        m.put("nickName", nickName);
        return reply("ok", m);
    }
}

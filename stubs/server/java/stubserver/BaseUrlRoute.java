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
 * The user is named by "id" and proved by the log-in "token" the store issued for that user (as
 * ProfileRoute, whose handling it shares; only edit differs); the profile is the same user record
 * the API server keeps (name, avatar as a file name).
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class BaseUrlRoute extends ProfileRoute {

    BaseUrlRoute(Store store) {
        super(store);
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        if (r.path.endsWith("/app/Base/checkVersion")) {
            r.json(checkVersion(r));
        } else {
            super.handle(r);
        }
    }

    private Object checkVersion(StubServer.Request r) throws IOException {
        Map<String, Object> all = store.read("versions.json");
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

    @Override
    Object edit(StubServer.Request r, Map<String, Object> u) {
        String nickName = r.get("nickName");
        if (nickName == null || nickName.trim().isEmpty()) {
            return reply("error", "昵称不能为空");
        }
        u.put("name", nickName);
        keepAvatar(r, u);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("imgUrl", face(u));
        m.put("nickName", nickName);
        return reply("ok", m);
    }
}

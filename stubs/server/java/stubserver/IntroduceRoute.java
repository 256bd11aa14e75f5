/*
 * Part of the stand-in server (stubs/server): the URLs of UserIntroduceActivity (the older code's
 * intro page), <host>/api/index.php/app/UserRegist/uploadimg and .../edit. Form or multipart
 * parameters; the user is named by "id" and proved by the log-in "token" the store issued for that
 * user (as ProfileRoute, whose handling it shares; only edit differs).
 *   uploadimg  file (the picture), type, mac -> msg: the picture's URL (kept with the uploads)
 *   edit       nickName (empty keeps the name), sex ("0" female, "1" male), imgUrl (optional), mac
 *              -> msg: the stored {imgUrl, nickName, sex}
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.Store.str;

class IntroduceRoute extends ProfileRoute {

    IntroduceRoute(Store store) {
        super(store);
    }

    @Override
    Object edit(StubServer.Request r, Map<String, Object> u) {
        String nickName = r.get("nickName"), sex = r.get("sex");
        if (!"0".equals(sex) && !"1".equals(sex)) {
            return reply("error", "请选择性别");
        }
        if (nickName != null) {
            u.put("name", nickName);
        }
        u.put("gender", "0".equals(sex) ? 2L : 1L);
        keepAvatar(r, u);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("imgUrl", face(u));
        m.put("nickName", str(u, "name"));
        m.put("sex", sex);
        return reply("ok", m);
    }
}

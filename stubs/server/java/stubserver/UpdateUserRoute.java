/*
 * Part of the stand-in server (stubs/server): URLUtil.UpdateUser
 * (<host>/ailv3/index.php/app/base/updateUser), where BaiduPushReceiver reports the device once the
 * push service has bound it. GET parameters mac, push_userid, channelid, requestid: the device's
 * push identity is kept with the other push tokens ("pushTokens", by push_userid: type "baidu",
 * mac, channelid, requestid). Replies {"status":"ok","msg":<push_userid>}, or
 * {"status":"error","msg":"<reason>"} when a parameter is missing.
 */
package stubserver;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.ProfileRoute.reply;

class UpdateUserRoute implements StubServer.Route {

    private final Store store;

    UpdateUserRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String mac = r.get("mac"), userId = r.get("push_userid"), channelId = r.get("channelid");
        if (mac == null || userId == null || channelId == null) {
            r.json(reply("error", "缺少设备或推送标识"));
            return;
        }
        Map<String, Object> device = new LinkedHashMap<String, Object>();
        device.put("type", "baidu");
        device.put("mac", mac);
        device.put("channelid", channelId);
        device.put("requestid", r.get("requestid"));
        r.json(reply("ok", userId));
        store.keptMap("pushTokens").put(userId, device);
        store.save();
    }
}

/*
 * Part of the stand-in server (stubs/server): the older code's feedback URL, as
 * URLUtil.commitSuggestionByGet builds it (a GET whose path carries the parameters in pairs):
 *   <host>/index.php/Dy/Mobi/submit_advice/code/<auth>/bh/<area>/content/<url-encoded text>
 *       /tel/<phone>/email/<email>/mac/<device>
 * The feedback is kept in the store ("feedback": content, area, tel, email, mac, the user whose
 * phone it is, time). Replies {"code":"1","msg":"提交成功"}, or {"code":"0","msg":"<reason>"}.
 * It is registered for <host>/index.php/.
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

class AdviceRoute implements StubServer.Route {

    private static final String PREFIX = "/index.php/Dy/Mobi/submit_advice/";

    private final Store store;

    AdviceRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        if (!r.path.startsWith(PREFIX)) {
            r.json(reply("0", "没有这个接口：" + r.path));
            return;
        }
        // 内容可能含有"/"，所以按它前后的键取：content 与最后的 /tel/ 之间
        String rest = r.path.substring(PREFIX.length());
        int from = rest.indexOf("/content/"), to = rest.lastIndexOf("/tel/");
        if (from < 0 || to < from) {
            r.json(reply("0", "参数有误"));
            return;
        }
        String content = URLDecoder.decode(rest.substring(from + 9, to).replace("%", "%25"), "UTF-8").trim();
        Map<String, String> pairs = pairs(rest.substring(0, from));
        pairs.putAll(pairs(rest.substring(to + 1)));
        if (content.isEmpty()) {
            r.json(reply("0", "请输入反馈内容"));
            return;
        }
        Map<String, Object> user = store.userByPhone(pairs.get("tel"));
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("content", content);
        f.put("area", pairs.get("bh"));
        f.put("tel", pairs.get("tel"));
        f.put("email", pairs.get("email"));
        f.put("mac", pairs.get("mac"));
        f.put("userId", user == null ? null : user.get("id"));
        f.put("time", Store.now());
        store.kept("feedback").add(f);
        r.json(reply("1", "提交成功"));
        store.save();
    }

    /** "k1/v1/k2/v2" (a value may be empty) as a map */
    private static Map<String, String> pairs(String path) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        String[] parts = path.split("/", -1);
        for (int i = 0; i + 1 < parts.length; i += 2) {
            m.put(parts[i], parts[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }
}

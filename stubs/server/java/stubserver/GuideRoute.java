/*
 * Part of the stand-in server (stubs/server): the older in-area guide (PrimaryActivity and the
 * screens it opens). An area's old id (jqid) is 10000 + its id ("10001" for area 1); a guide point's
 * id is the jqid and three digits: the spot's id ("10001012"), or the spot's id times ten plus the
 * object's number for a spot's objects ("10001121"), so that the app files its audio under the area.
 * Registered on api.scenic.example and on the HxChat/ and Details/ paths of the other hosts:
 *   .../Scenicspot/maplist    jqid -> the area's toilets (wcList), routes (routeList: name, p_id,
 *                             routeURL), spotInfo (map, audio package and its size), guide points
 *                             (guideList: spots with p_id 0, their objects under them), the points
 *                             where the user can be shown (pointList) and shops (businessList)
 *   .../Scenicspot/flowList   jqid -> crowd per spot: visitors in the data plus spot views reported
 *                             in the last hour, against the spot's capacity (舒适 / 一般 / 拥挤)
 *   .../HxChat/enterScenicChat  mac, jqid -> the device's chat account (made on first entry) and the
 *                             area's group, which it joins; msg.adminList: the area's notices
 *   .../HxChat/leaveScenicChat  mac, jqid -> leaves the group; msg: how many stay
 *   .../Details/spotDetails   jqid -> the area's overview (ScenicSummaryInfo)
 *   /svc/res/route_<jqid>_<routeId>.png  the route drawn over a transparent copy of the map's size
 *   /svc/res/audio_<jqid>.zip  the offline audio package: a/mp3/<guide id>.mp3 for every guide point
 * Refusals: {"status":"error","msg":"<reason>"}.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static stubserver.ProfileRoute.reply;
import static stubserver.SdkApi.map;
import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;

@SuppressWarnings("unchecked")
class GuideRoute implements StubServer.Route {

    static final String RES_URL = "http://api.scenic.example/svc/res/";

    private final Store store;

    GuideRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.contains("/res/")) {
            file(r, name);
            return;
        }
        Map<String, Object> area = area(store, r.get("jqid"));
        Object reply;
        if (area == null) {
            reply = reply("error", "景区不存在");
        } else if ("maplist".equals(name)) {
            reply = reply("ok", mapList(area));
        } else if ("flowList".equals(name)) {
            reply = reply("ok", map("flowList", flowList(area)));
        } else if ("spotDetails".equals(name)) {
            reply = reply("ok", map("spotInfo", details(area)));
        } else if ("enterScenicChat".equals(name) || "leaveScenicChat".equals(name)) {
            reply = r.get("mac") == null ? reply("error", "缺少设备号") : chat(area, r.get("mac"), name.startsWith("enter"));
        } else {
            reply = reply("error", "没有这个接口：" + name);
        }
        r.json(reply);
        store.save();
    }

    /** the area an old id names, or null */
    static Map<String, Object> area(Store store, String jqid) {
        return jqid == null || !jqid.matches("1\\d{4}") ? null : store.area(Long.valueOf(jqid) - 10000);
    }

    /** the spot a guide point's id names (the jqid, then the spot's id or the spot's id times ten plus n), or null */
    static Map<String, Object> spot(Store store, String guideId) {
        Map<String, Object> area = guideId == null || !guideId.matches("\\d{8}") ? null : area(store, guideId.substring(0, 5));
        long n = area == null ? 0 : Long.parseLong(guideId.substring(5));
        return area == null ? null : Store.byId(list(area, "spots"), n < 100 ? n : n / 10);
    }

    static String jqid(Map<String, Object> area) {
        return String.valueOf(10000 + num(area, "id"));
    }

    /** a place of the area as the old guide lists it: coordinates and guide-map pixel */
    private static Map<String, Object> place(Map<String, Object> area, double lat, double lng) {
        int[] xy = Store.mapXY(area, lat, lng);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("latitude", String.valueOf(lat));
        m.put("longitude", String.valueOf(lng));
        m.put("map_X", String.valueOf(xy[0]));
        m.put("map_Y", String.valueOf(xy[1]));
        return m;
    }

    private Map<String, Object> mapList(Map<String, Object> area) throws IOException {
        String jqid = jqid(area);
        List<Object> wc = new ArrayList<Object>(), shops = new ArrayList<Object>(), points = new ArrayList<Object>();
        for (Map<String, Object> f : list(area, "facilities")) {
            Map<String, Object> p = place(area, dbl(f, "latitude"), dbl(f, "longitude"));
            points.add(p);
            if ("toilet".equals(f.get("type"))) {
                wc.add(p);
            } else if ("shop".equals(f.get("type"))) {
                Map<String, Object> shop = new LinkedHashMap<String, Object>(p);
                shop.put("id", String.valueOf(f.get("id")));
                shop.put("title", f.get("name"));
                shops.add(shop);
            }
        }
        List<Object> routes = new ArrayList<Object>();
        for (Map<String, Object> route : list(area, "routes")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", route.get("name"));
            m.put("p_id", String.valueOf(route.get("id")));
            m.put("routeURL", RES_URL + "route_" + jqid + "_" + route.get("id") + ".png");
            routes.add(m);
        }
        List<Object> guides = new ArrayList<Object>();
        for (Map<String, Object> s : list(area, "spots")) {
            String id = jqid + String.format("%03d", num(s, "id"));
            guides.add(guide(area, s, id, "0", str(s, "sname"), "box" + id));
            points.add(place(area, dbl(s, "latitude"), dbl(s, "longitude")));
            List<Object> objects = (List<Object>) s.get("objects");
            for (int i = 0; objects != null && i < objects.size(); i++) {
                guides.add(guide(area, s, jqid + (num(s, "id") * 10 + i + 1), id, (String) objects.get(i), ""));
            }
        }
        Map<String, Object> spot = place(area, dbl(area, "latitude"), dbl(area, "longitude"));
        spot.put("id", jqid);
        spot.put("name", area.get("sname"));
        spot.put("mapUrl", Store.FILES_URL + area.get("map"));
        spot.put("zipUrl", RES_URL + "audio_" + jqid + ".zip");
        spot.put("zipUrlSize", String.valueOf(audioZip(area).length));
        spot.put("has_ibox", "1");
        spot.put("subversion", "1");
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("wcList", wc);
        msg.put("routeList", routes);
        msg.put("spotInfo", spot);
        msg.put("guideList", guides);
        msg.put("pointList", points);
        msg.put("businessList", shops);
        return msg;
    }

    private static Map<String, Object> guide(Map<String, Object> area, Map<String, Object> spot, String id, String parent,
            String name, String box) {
        Map<String, Object> m = place(area, dbl(spot, "latitude"), dbl(spot, "longitude"));
        m.put("guide_id", id);
        m.put("p_id", parent);
        m.put("name", name);
        m.put("audioURL", Store.FILES_URL + spot.get("audio"));
        m.put("box_id", box);
        m.put("box_mac", "");
        m.put("signal", "0");
        return m;
    }

    private List<Object> flowList(Map<String, Object> area) {
        String jqid = jqid(area);
        long since = System.currentTimeMillis() - 3600 * 1000;
        List<Object> flows = new ArrayList<Object>();
        for (Map<String, Object> s : list(area, "spots")) {
            String id = jqid + String.format("%03d", num(s, "id"));
            long number = num(s, "visitors") + store.count("spot", num(s, "id"), since);
            double load = (double) number / Math.max(1, num(s, "capacity"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("box_id", "box" + id);
            m.put("guide_id", id);
            m.put("density", load < 0.5 ? "舒适" : load < 0.9 ? "一般" : "拥挤");
            m.put("number", String.valueOf(number));
            m.put("time", Store.now());
            flows.add(m);
        }
        return flows;
    }

    private Map<String, Object> details(Map<String, Object> area) {
        List<Object> details = new ArrayList<Object>();
        for (Map<String, Object> s : list(area, "spots")) {
            details.add(detail("pic", Store.FILES_URL + s.get("logo"), str(s, "sname")));
            details.add(detail("text", null, str(s, "introduction")));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", jqid(area));
        m.put("name", area.get("sname"));
        m.put("rank", num(area, "level") + "A");
        m.put("address", area.get("address"));
        m.put("tel", area.get("phone"));
        m.put("openTime", area.get("openTime"));
        m.put("ticketPrice", area.get("ticketPrice"));
        m.put("logoPic", Store.FILES_URL + area.get("logo"));
        m.put("description", area.get("introduction"));
        m.put("latitude", String.valueOf(area.get("latitude")));
        m.put("longitude", String.valueOf(area.get("longitude")));
        m.put("musicURL", Store.FILES_URL + area.get("audio"));
        m.put("hasQuestion", "0");
        m.put("detailList", details);
        return m;
    }

    private static Map<String, Object> detail(String type, String url, String text) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", type);
        m.put("Url", url);
        m.put("text", text);
        return m;
    }

    /** enter or leave the area's chat group; the device's account is made on its first entry */
    private Object chat(Map<String, Object> area, String mac, boolean enter) {
        Map<String, Object> users = store.keptMap("chatUsers");
        String groupid = "jq" + jqid(area);
        List<Object> members = store.chatMembers(groupid);
        Map<String, Object> user = (Map<String, Object>) users.get(mac);
        if (!enter) {
            if (user == null || !members.remove(user.get("hxuser"))) {
                return reply("error", "不在聊天室中");
            }
            return reply("ok", String.valueOf(members.size()));
        }
        if (user == null) {
            user = new LinkedHashMap<String, Object>();
            user.put("hxuser", "yk" + (users.size() + 1));
            user.put("hxpasswd", UUID.randomUUID().toString().substring(0, 8));
            users.put(mac, user);
        }
        if (!members.contains(user.get("hxuser"))) {
            members.add(user.get("hxuser"));
        }
        Map<String, Object> msg = new LinkedHashMap<String, Object>(user);
        msg.put("groupid", groupid);
        msg.put("adminList", notices(area));
        return reply("ok", msg);
    }

    /** the area's notices: its crowded spots, from the crowd figures */
    private List<Object> notices(Map<String, Object> area) {
        List<Object> notices = new ArrayList<Object>();
        for (Object o : flowList(area)) {
            Map<String, Object> f = (Map<String, Object>) o;
            if (!"舒适".equals(f.get("density"))) {
                Map<String, Object> spot = store.spot(Long.valueOf(str(f, "guide_id").substring(5)));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("adminName", area.get("sname") + "管理处");
                m.put("dateTime", f.get("time"));
                m.put("chatContent", spot.get("sname") + "现有游客" + f.get("number") + "人（" + f.get("density") + "），请合理安排游览");
                notices.add(m);
            }
        }
        return notices;
    }

    private void file(StubServer.Request r, String name) throws IOException {
        byte[] body = null;
        String type = "image/png";
        if (name.matches("route_1\\d{4}_\\d+\\.png")) {
            String[] parts = name.substring(6, name.length() - 4).split("_");
            Map<String, Object> area = store.area(Long.valueOf(parts[0]) - 10000);
            Map<String, Object> route = area == null ? null : Store.byId(list(area, "routes"), Long.valueOf(parts[1]));
            body = route == null ? null : routePicture(area, route);
        } else if (name.matches("audio_1\\d{4}\\.zip")) {
            Map<String, Object> area = store.area(Long.valueOf(name.substring(6, 11)) - 10000);
            body = area == null ? null : audioZip(area);
            type = "application/zip";
        }
        if (body == null) {
            r.send(404, "text/plain; charset=UTF-8", ("no file " + name).getBytes("UTF-8"));
        } else {
            r.send(200, type, body);
        }
    }

    /** the route's spots joined by a line, on a transparent picture of the map's size */
    private static byte[] routePicture(Map<String, Object> area, Map<String, Object> route) throws IOException {
        BufferedImage image = new BufferedImage((int) num(area, "mapWidth"), (int) num(area, "mapHeight"), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xf5, 0xa6, 0x23));
        g.setStroke(new BasicStroke(6));
        int[] last = null;
        for (Object id : (List<Object>) route.get("spots")) {
            Map<String, Object> s = Store.byId(list(area, "spots"), ((Number) id).longValue());
            int[] xy = Store.mapXY(area, dbl(s, "latitude"), dbl(s, "longitude"));
            if (last != null) {
                g.drawLine(last[0], last[1], xy[0], xy[1]);
            }
            last = xy;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** every guide point's audio as a/mp3/<guide id>.mp3 (the spot's audio file) */
    private byte[] audioZip(Map<String, Object> area) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buf);
        for (Map<String, Object> s : list(area, "spots")) {
            byte[] audio = Files.readAllBytes(new File(new File(store.dataDir, "files"), str(s, "audio")).toPath());
            List<Object> objects = (List<Object>) s.get("objects");
            List<String> ids = new ArrayList<String>();
            ids.add(jqid(area) + String.format("%03d", num(s, "id")));
            for (int i = 0; objects != null && i < objects.size(); i++) {
                ids.add(jqid(area) + (num(s, "id") * 10 + i + 1));
            }
            for (String id : ids) {
                zip.putNextEntry(new ZipEntry("a/mp3/" + id + ".mp3"));
                zip.write(audio);
                zip.closeEntry();
            }
        }
        zip.close();
        return buf.toByteArray();
    }
}

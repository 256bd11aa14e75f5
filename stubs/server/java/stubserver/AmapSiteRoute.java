/*
 * Part of the stand-in server (stubs/server): host m.amap.com, the map site's mobile search page
 * that FoodHotelShopActivity opens: /?k=<keyword>&user_loc=<longitude>,<latitude>. The page lists
 * the places of the data near user_loc, nearest first: for 美食, 住宿 and 购物 the partners of that
 * kind and the areas' shops of that business type (1 restaurant, 3 hotel, 2 market), for any other
 * keyword the partners and shops whose name holds it.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.dbl;
import static stubserver.Store.list;
import static stubserver.Store.num;
import static stubserver.Store.str;
import static stubserver.TouristPageRoute.esc;

/**
 * Builds its list from nothing but the store's partners and the areas' shop facilities, so it
 * cannot show any place the real map site would find outside that data. When user_loc is missing
 * or does not parse as two numbers, it shows no distances and keeps the data's order. An empty or
 * missing keyword other than the three categories matches nothing.
 */
class AmapSiteRoute implements StubServer.Route {

    private final Store store;

    AmapSiteRoute(Store store) {
        this.store = store;
    }

    @Override
    public void handle(StubServer.Request r) throws IOException {
        String k = r.get("k") == null ? "" : r.get("k");
        String partnerType = null;
        long businessType = 0;
        if ("美食".equals(k)) {
            partnerType = "restaurant";
            businessType = 1;
        } else if ("住宿".equals(k)) {
            partnerType = "hotel";
            businessType = 3;
        } else if ("购物".equals(k)) {
            partnerType = "shop";
            businessType = 2;
        }
        Double lng = null, lat = null;
        String loc = r.get("user_loc");
        if (loc != null && loc.indexOf(',') > 0) {
            try {
                lng = Double.valueOf(loc.substring(0, loc.indexOf(',')));
                lat = Double.valueOf(loc.substring(loc.indexOf(',') + 1));
            } catch (NumberFormatException e) {
                lng = null;
                lat = null;
            }
        }
        List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.partners) {
            if (partnerType != null ? partnerType.equals(p.get("type")) : contains(str(p, "name"), k)) {
                places.add(place(str(p, "name"), str(p, "address"), p, lat, lng));
            }
        }
        for (Map<String, Object> a : store.areas) {
            for (Map<String, Object> f : list(a, "facilities")) {
                if ("shop".equals(f.get("type"))
                        && (partnerType != null ? num(f, "businessType") == businessType : contains(str(f, "name"), k))) {
                    places.add(place(str(f, "name"), str(a, "sname"), f, lat, lng));
                }
            }
        }
        if (lat != null) {
            Collections.sort(places, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    return Double.compare(dbl(a, "distance"), dbl(b, "distance"));
                }
            });
        }
        StringBuilder h = new StringBuilder();
        h.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(esc(k)).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:0;color:#333}li{padding:12px 16px;border-bottom:1px solid #eee}")
                .append(".sub{color:#888;font-size:13px}</style></head><body>\n<ul style=\"list-style:none;padding:0;margin:0\">\n");
        for (Map<String, Object> p : places) {
            h.append("<li><div>").append(esc(str(p, "name"))).append("</div><div class=\"sub\">").append(esc(str(p, "address")));
            if (p.get("distance") != null) {
                double d = dbl(p, "distance");
                h.append(" · ").append(d < 1000 ? Math.round(d) + "米" : String.format("%.1f公里", d / 1000));
            }
            h.append("</div></li>\n");
        }
        if (places.isEmpty()) {
            h.append("<li class=\"sub\">附近没有找到“").append(esc(k)).append("”</li>\n");
        }
        h.append("</ul>\n</body></html>\n");
        r.send(200, "text/html; charset=UTF-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean contains(String name, String k) {
        return !k.isEmpty() && name != null && name.contains(k);
    }

    private static Map<String, Object> place(String name, String address, Map<String, Object> at, Double lat, Double lng) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("name", name);
        m.put("address", address);
        if (lat != null && lng != null) {
            m.put("distance", Store.distance(at, lat, lng));
        }
        return m;
    }
}

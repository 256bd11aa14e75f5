/*
 * Finds, for the current position, the nearest item in a list of scenic spots, map calibration
 * points, guide points or chat location points. All four public methods run the same linear scan
 * over their list and delegate to one private distance helper. That helper accepts coordinates as
 * either numbers or numeric strings and turns anything it cannot parse into an infinite distance.
 */
package com.melritix.util;

import com.melritix.Utils.GeoUtil;
import com.melritix.entity.GuideInfo;
import com.melritix.entity.LocationPointInfo;
import com.sdk.api.client.core.bean.area.map.AreaSpot;
import com.sdk.api.client.core.bean.area.map.CoordinatePoint;

import java.util.List;

/**
 * 导览定位：在一组点中找离当前位置最近、且在给定半径（米）以内的点
 * <p>
 * 距离用GeoUtil.gps2m计算；没有经纬度的点不参加比较；半径内没有点时返回null。
 */
public class GuideUtil {

    /**
     * 离当前位置最近的景点（自动讲解用）
     */
    public static AreaSpot showGuideLocation(Double latitude, Double longitude,
            List<AreaSpot> spots, float radius) {
        // The list must not be null. An empty list skips the loop and returns null.
        AreaSpot nearest = null;
        // The bound starts at the radius and shrinks to each accepted distance. Because the test
        // is <=, a later item at exactly the same distance replaces an earlier one. Example with
        // radius 50: spots at 40 m, then 60 m, then 30 m; the first is taken with bound 40, the
        // second is skipped, and the third wins with bound 30.
        double min = radius;
        for (AreaSpot spot : spots) {
            double distance = distance(latitude, longitude, spot.getLatitude(), spot.getLongitude());
            // With a finite radius an infinite distance never passes this test, so an item with
            // missing or non-numeric coordinates is never chosen.
            if (distance <= min) {
                min = distance;
                nearest = spot;
            }
        }
        return nearest;
    }

    /**
     * 离当前位置最近的地图标定点，用来在景区地图上显示"我的位置"
     */
    public static CoordinatePoint showMyPosLocation(Double latitude, Double longitude,
            List<CoordinatePoint> points, int radius) {
        CoordinatePoint nearest = null;
        // The int radius is widened to double, so the comparison behaves exactly as in the float
        // overloads.
        double min = radius;
        for (CoordinatePoint point : points) {
            double distance = distance(latitude, longitude, point.getLatitude(), point.getLongitude());
            if (distance <= min) {
                min = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * 离当前位置最近的导览点（旧版地图）
     */
    public static GuideInfo showGuideLocation(String latitude, String longitude,
            List<GuideInfo> guides, float radius) {
        GuideInfo nearest = null;
        double min = radius;
        for (GuideInfo guide : guides) {
            double distance = distance(latitude, longitude, guide.getLatitude(), guide.getLongitude());
            if (distance <= min) {
                min = distance;
                nearest = guide;
            }
        }
        return nearest;
    }

    /**
     * 离当前位置最近的定位点（旧版地图的聊天位置）
     */
    public static LocationPointInfo showChatLocation(String latitude, String longitude,
            List<LocationPointInfo> points, float radius) {
        LocationPointInfo nearest = null;
        double min = radius;
        for (LocationPointInfo point : points) {
            double distance = distance(latitude, longitude, point.getLatitude(), point.getLongitude());
            if (distance <= min) {
                min = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    /**
     * 两点距离（米）；任一坐标缺失或不是数字时为无穷大
     */
    private static double distance(Object latA, Object lngA, Object latB, Object lngB) {
        // Taking Object lets one helper serve both the Double and the String overloads. Each
        // coordinate is converted on its own before any distance is computed.
        Double la = toDouble(latA);
        Double oa = toDouble(lngA);
        Double lb = toDouble(latB);
        Double ob = toDouble(lngB);
        if (la == null || oa == null || lb == null || ob == null) {
            return Double.POSITIVE_INFINITY;
        }
        return GeoUtil.gps2m(la, oa, lb, ob);
    }

    private static Double toDouble(Object value) {
        // Boxed Double values and any other Number take this branch directly, with no string round
        // trip.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null) {
            return null;
        }
        try {
            // Trimming lets values with surrounding spaces, such as " 30.5 ", still parse. Text
            // like "abc" throws NumberFormatException and ends up as null, which means infinite
            // distance.
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

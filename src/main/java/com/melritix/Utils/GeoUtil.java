package com.melritix.Utils;

/**
 * GeoUtil（地理位置换算类）
 */
public class GeoUtil {
	public static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 正演转换：把经度和纬度转换为以米为单位(两点的实际距离)
	 * 
	 * @param lng_a
	 * @param lat_a
	 * @param lng_b
	 * @param lat_b
	 * @return
	 */
	public static double gps2m(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		// Haversine distance on a sphere of EARTH_RADIUS. The arguments are latitude first, then
		// longitude.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, and long division by 10000 drops the fraction. For example,
		// 123.4567 m becomes 123.
		s = Math.round(s * 10000) / 10000;
		return Math.abs(s);
	}

	/**
	 * 等比换算
	 * 
	 * @param x1
	 *            未知点X坐标（在已知待求点X坐标中同一个方向取值第一个参数）
	 * @param x2
	 *            已知点X坐标（在已知待求点X坐标中同一个方向取值第二个参数）
	 * @param s1
	 *            比例
	 * @return
	 */
	public static int getX(int x1, int x2, float s1) {
		// Example: x1=10, x2=30, s1=0.5 gives 10. The cast truncates toward zero.
		int x = (int) ((x2 - x1) * s1);
		return x;
	}
	
	/**
	 * 计算当前位置在地图上的位置：相似三角形理论
	 * @param geof：参考点一的经纬度
	 * @param coordinatef：参考点一的像素值坐标
	 * @param geos：参考点二的经纬度
	 * @param coordinates：参考点二的像素值坐标
	 * @param geo：当前位置的经纬度
	 * 
	 */
	public static int[] getMapLocation(double[] geof,
			int[] coordinatef, double[] geos, int[] coordinates, double[] geo) {
		int[] a = new int[2];
		// Linear interpolation from two reference points, per axis. The reference points must
		// differ in geo on each axis, or the division has a zero divisor.
		int x = coordinatef[0] + (int) ((geo[0] - geof[0])
				/ (geof[0] - geos[0]) * (coordinatef[0] - coordinates[0]));
		int y = coordinatef[1] + (int) ((geo[1] - geof[1])
				/ (geof[1] - geos[1]) * (coordinatef[1] - coordinates[1]));
		a[0] = x;
		a[1] = y;
		return a;
	}
}

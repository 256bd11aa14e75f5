/*
 * Builds a map from county name to integer weather code by pull-parsing the bundled
 * city_weather.xml asset, keeping only counties whose name matches their enclosing city's name.
 */
package com.melritix.Utils;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherUtil {
	/**
	 * If the asset cannot be opened or parsed, the exception is caught and the method returns the
	 * entries added so far, possibly none.
	 */
	public static HashMap<String, Integer> parseCityWeatherCode(Context context) {
		String nextName = null;
		HashMap<String, Integer> weatherMap = null;

		try {
			weatherMap = new HashMap<String, Integer>();
			InputStream inStream = context.getAssets().open("city_weather.xml");
			if (inStream == null)
				return weatherMap;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// nextName holds the latest city's name. For example, county "X" under city
					// "X" adds one entry, while county "Y" under it adds none.
					if ("city".equals(nodeName)) {
						nextName = parser.getAttributeValue(null, "name");
					}

					if ("county".equals(nodeName)) {
						String name = parser.getAttributeValue(null, "name");
						if (nextName.equals(name)) {
							// A non-numeric weatherCode throws NumberFormatException, which
							// neither catch block handles.
							int weahthercode = Integer.valueOf(parser
									.getAttributeValue(null, "weatherCode"));
							weatherMap.put(name, weahthercode);
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return weatherMap;

	}

}

/*
 * Turns weather data into display values. convertFromResponse parses a JSON response into a
 * WeatherBean; getWeatherTYPE_RESID maps a weather type text to a drawable through two parallel
 * lists in Const; getAqiLevel maps an air quality index to a level label. The constructor keeps
 * nothing from its context.
 */
package cn.com.tortevan.ott.launcher.manager;

import android.content.Context;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.WeatherBean;
import cn.com.tortevan.ott.launcher.tools.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager{
	
	private static final String TAG = "WeatherManager";
	
	public WeatherManager(Context context){
	}

	/**
	 * The index in WEATHER_TYPE_DATA is used directly in WEATHER_TYPE_RESID, so the two lists must
	 * stay aligned position by position. A type not in the list gets the unknown icon.
	 */
	public int getWeatherTYPE_RESID(String type) {
		int index = Const.WEATHER_TYPE_DATA.indexOf(type);
		if (index == -1) {
			return R.drawable.ic_weather_unknow_small;
		}
		return Const.WEATHER_TYPE_RESID.get(index);
	}
	
	public String getAqiLevel(String aqi) {
		String level = null;
		// Both null and the literal text "null" give null; any other text must parse as an
		// integer, or parseInt throws NumberFormatException.
		if (aqi == null || aqi.equals("null")) {
			level = null;
		}else {
			// Bands are inclusive: 0-50, 51-100, 101-150, 151-200, 201-300 and above 300, so 120
			// gives the third label; a negative value matches none and returns the empty string.
			level = "";
			int i_aqi = Integer.parseInt(aqi);
			if (i_aqi >=0 && i_aqi <= 50) {
				level = "优";
			} else if (i_aqi >= 51 && i_aqi <= 100) {
				level = "良";
			} else if (i_aqi >= 101 && i_aqi <= 150) {
				level = "轻度污染";
			} else if (i_aqi >= 151 && i_aqi <= 200) {
				level = "中度污染";
			} else if (i_aqi >= 201 && i_aqi <= 300) {
				level = "重度污染";
			} else if (i_aqi > 300) {
				level = "严重污染";
			}
			
		}
		return level;
	}

	public static WeatherBean convertFromResponse(String response) {
		
		WeatherBean  weather = null;
		
		try {
			JSONObject object = new JSONObject(response);
			// Only the first element of the array under this key is read. A missing key, an empty
			// array or any missing field below throws JSONException, which is caught, so the
			// method returns null.
			JSONObject data = object.getJSONArray("HeWeather data service 3.0").getJSONObject(0);
			
			// The bean's aqi receives the quality text from qlty, not a numeric index.
			String airStatus = data.getJSONObject("aqi").getJSONObject("city").getString("qlty");

			String weatherType = data.getJSONObject("now").getJSONObject("cond").getString("txt");

			String curTemp = data.getJSONObject("now").getString("tmp");
			
			// 响应中须包含逐日和逐时预报，否则视为无效
			data.getJSONArray("daily_forecast");

			data.getJSONArray("hourly_forecast");

			
			weather = new WeatherBean();
			weather.setCurTemp(curTemp);
			weather.setType(weatherType);
			weather.setAqi(airStatus);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weather;
	}
}

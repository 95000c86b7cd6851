/*
 * Mutable holder of three weather strings, all null until set, kept as text exactly as given with
 * no parsing or unit conversion.
 */
package cn.com.tortevan.ott.launcher.bean;

/**
 * Current weather: temperature, weather type text and air quality text.
 */
public class WeatherBean {
	private String curTemp;
	private String type;
	private String aqi;

	public String getCurTemp() {
		return curTemp;
	}

	public void setCurTemp(String curTemp) {
		this.curTemp = curTemp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}
}

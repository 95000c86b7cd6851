/*
 * Shared constants: the SharedPreferences file name and keys, integer message codes for handlers,
 * server endpoints, storage paths, package-name lists and two weather lookup lists. Codes 1 to 5
 * drive ApkTools' download chain and 6 to 13 its install and uninstall reporting, so values
 * handled by the same switch must stay distinct. Paths built from Environment are fixed when the
 * class is first loaded.
 */
package cn.com.tortevan.ott.launcher.tools;

import android.annotation.SuppressLint;
import android.os.Environment;

import cn.com.tortevan.ott.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Suppresses the lint warning about a SimpleDateFormat built without an explicit Locale; SDF uses
 * the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Const {

	public static final String TAG_PROFIX = "rulai";
	public static final boolean DEBUG = true; 	// 是否开启DEBUG

	/**
	 * SharedPreferences 名称及 key
	 */
	public static final String PREFERENCES_NAME = "rulai_launcher_sp";
	public static final String ITEM1_TEXT = "ITEM1";
	public static final String ITEM2_TEXT = "ITEM2";
	public static final String ITEM1_CONN_IMGRID = "ITEM1_CONN_IMGRID";
	public static final String ITEM1_CONN_PKGNAME = "ITEM1_CONN_PKGNAME";
	public static final String ITEM2_CONN_IMGRID = "ITEM2_CONN_IMGRID";
	public static final String ITEM2_CONN_PKGNAME = "ITEM2_CONN_PKGNAME";
	public static final String CITY_ID = "CITY_ID";
	
	
	public static final String SETTINGS_PKGNAME = "cn.com.rulai.settings";
	
	/**
	 * Read by AutoBootReceiver with a default of true, so the app starts on a broadcast until this
	 * key is stored as false.
	 */
	public static final String IS_AUTO_BOOT = "IS_AUTO_BOOT";
	public static final String APPUPDATE_PACKAGE_NAME = "";
	/**
	 * 消息类型
	 */	
	public static final int 	MSG_DOWNLOAD_END = 1;
	/**
	 * Codes 1 to 5 are handled by ApkTools' myMessageHandler.
	 */
	public static final int 	MSG_CHECK_LOCAL_FILE_OK = 2;
	public static final int 	MSG_CHECK_LOCAL_FILE_FAIL = 3;
	public static final int 	MSG_DEVICE_REMOVED = 4;
	public static final int 	MSG_CHECK_DEVICE_SUCCESS = 5;
	/**
	 * Codes 6 to 13 go to ApkTools' mInstallhandler; 10 to 13 are also the codes carried by
	 * ApkEvent.
	 */
	public static final int 	MSG_APK_INSTALLING = 6;
	public static final int 	MSG_APK_INSTALL_OK = 7;
	public static final int 	MSG_APK_INSTALL_FAIL = 8;
	public static final int 	MSG_APK_INSTALL_INIT = 9;
	public static final int 	MSG_APK_UNINSTALLING = 10;
	public static final int 	MSG_APK_UNINSTALL_OK = 11;
	public static final int 	MSG_APK_UNINSTALL_FAIL = 12;
	public static final int 	MSG_APK_UNINSTALL_INIT = 13;
	
	//有无数据
	public static final int 	MSG_GET_RECOMMEND_OK = 100;
	public static final int 	MSG_GET_RECOMMEND_FAIL = 101;
	
	// 获取应用配置信息
	public static final int 	MSG_GET_APP_DETAIL_OK = 102;
	public static final int 	MSG_GET_APP_DETAIL_FAIL = 103;
	
	// 刷新所有的应用状态
	public static final int 	MSG_REFRESH_APP_STATUS_END = 300;
	
	//开始加载所有应用
	public static final int 	MSG_ADD_APPVIEW = 99;
	
	public static final int 	MSG_ADD_APPVIEW_FIRST_SIX = 97;
	
	public static final int 	MSG_ADD_APPVIEW_ELSE = 98;
	
	// 显示、隐藏左右箭头
	public static final int 	MSG_SHOW_RIGHT_ARROW = 400;
	public static final int 	MSG_SHOW_LEFT_ARROW = 401;
	public static final int 	MSG_HIDE_LEFT_ARROW = 402;
	public static final int 	MSG_HIDE_RIGHT_ARROW = 403;
	
	//重置APP数量
	public static final int 	MSG_RESET_COUNT = 501;
		
	//API用
	public static final String RECOMMEND_POSITION_KEY = "";

	/**
	 * URL of the recommend / update server
	 */
	public static final String URL_GET_RECOMMEND = "http://localhost:8765/recommend";
	/**
	 * Both endpoints share one host and port, so moving the server means editing both strings.
	 */
	public static final String URL_GET_APP_DETAIL = "http://localhost:8765/appdetail";

	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Evaluated once at class load, so a later storage change is not reflected; both paths end
	 * with a separator so a file name can be appended directly.
	 */
	public static final String APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/";
	public static final String DOWNLOAD_APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download_apk/";

	/**
	 * Every path in FileUtil is built from this directory, which lies under this app's private
	 * data directory and ends with a separator.
	 */
	public static final String IMG_PATH = "/data/data/cn.com.tortevan.ott.launcher/img/";

	/**
	 * Holds only this app's own package name.
	 */
	public static final List<String> FILTERAPPSLIST = Arrays.asList(new String[]{
			"cn.com.tortevan.ott.launcher"});

	public static final List<String> SHOWAPPSLIST = Arrays.asList(new String[]{});

	public static final List<String> SOLIDSHOWAPPSLIST = Arrays.asList(new String[]{});

	public static final String API_KEY = "YOUR_API_KEY"; 
	
	/**
	 * 33 entries, the same count as WEATHER_TYPE_RESID, so an index found here is also valid
	 * there.
	 */
	public static final List<String> WEATHER_TYPE_DATA = Arrays.asList(new String[]{
		
		 "晴",    "多云",     "阴",    "阵雨",     "雷阵雨",      "雷阵雨伴有冰雹",  "雨夹雪",     "小雨",   "中雨",     "大雨",   "暴雨",    "大暴雨",  
		 "特大暴雨",   "阵雪",    "小雪",    "中雪",      "大雪",   "暴雪",     "雾",   "冻雨",    "沙尘暴",    "小到中雨",  "中到大雨",  "大到暴雨",
		 "暴雨到大暴雨",     "大暴雨到特大暴雨",    "小到中雪",   "中到大雪",     "大到暴雪",      "浮尘",  "扬沙",     "强沙尘暴",  "霾"
	});
	
	/**
	 * Several drawables appear more than once, so different weather entries share one icon.
	 */
	public static final List<Integer> WEATHER_TYPE_RESID = Arrays.asList(new Integer[]{
		
		R.drawable.ic_weather_qing_daytime_small,      R.drawable.ic_weather_duoyun_daytime_small,    R.drawable.ic_weather_yin_small,    R.drawable.ic_weather_zhenyu_small,        R.drawable.ic_weather_leizhenyu_small,         R.drawable.ic_weather_leizhenyubanbingbao_small,  R.drawable.ic_weather_yujiaxue_small,        R.drawable.ic_weather_xiaoyu_small,       R.drawable.ic_weather_zhongyu_small,        R.drawable.ic_weather_dayu_small,      R.drawable.ic_weather_baoyu_small,     R.drawable.ic_weather_baoyu_small,     
		R.drawable.ic_weather_baoyu_small,       R.drawable.ic_weather_zhenxue_small,   R.drawable.ic_weather_xiaoxue_small,     R.drawable.ic_weather_zhongxue_small,         R.drawable.ic_weather_daxue_small,    R.drawable.ic_weather_baoxue_small,       R.drawable.ic_weather_wu_small,        R.drawable.ic_weather_dongyu_small,        R.drawable.ic_weather_shachenbao_small,          R.drawable.ic_weather_xiaoyu_small,         R.drawable.ic_weather_zhongyu_small,         R.drawable.ic_weather_dayu_small, 
		R.drawable.ic_weather_baoyu_small,             R.drawable.ic_weather_baoyu_small,           R.drawable.ic_weather_xiaoxue_small,      R.drawable.ic_weather_zhongxue_small,   R.drawable.ic_weather_daxue_small,        R.drawable.ic_weather_unknow_small,           R.drawable.ic_weather_yangsha_small,      R.drawable.ic_weather_shachenbao_small,   R.drawable.ic_weather_wumai_small
	});
}

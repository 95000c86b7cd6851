/*
 * Android Application subclass that runs once when the process starts. It builds one shared
 * instance of each manager and of the APK helper, and it initialises the Baidu ApiStore SDK. It
 * also caches the OS release, the device model and the screen pixel size in static fields, so
 * other classes read them without a Context. These fields stay null or zero until onCreate has
 * run.
 */
package cn.com.tortevan.ott.launcher;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.com.tortevan.ott.launcher.manager.AppManager;
import cn.com.tortevan.ott.launcher.manager.DataBaseManager;
import cn.com.tortevan.ott.launcher.manager.ImgManager;
import cn.com.tortevan.ott.launcher.manager.WeatherManager;
import cn.com.tortevan.ott.launcher.tools.ApkTools;
import cn.com.tortevan.ott.launcher.tools.Const;

import com.baidu.apistore.sdk.ApiStoreSDK;

public class TCBOTTAPP extends Application {
    public static DataBaseManager databaseManager;
    public static AppManager appManager;
    public static String ANDROID_NUMBER;
    public static String PLATFORM_TYPE;
    public static ImgManager imgManager;
    public static WeatherManager weatherManager;
    public static DisplayMetrics dm;
    public static int screenWidth;
    public static int screenHeight;
    public static ApkTools apkMgmt;

    @Override
    public void onCreate() {
        super.onCreate();
        apkMgmt = new ApkTools(TCBOTTAPP.this);
        //初始化百度ApiStore
        ApiStoreSDK.init(this, Const.API_KEY);
        super.onCreate();
        ANDROID_NUMBER = Build.VERSION.RELEASE;
        PLATFORM_TYPE = Build.MODEL;
        databaseManager = new DataBaseManager(this);
        appManager = new AppManager(this);
        imgManager = new ImgManager(this);
        weatherManager = new WeatherManager(this);
        // Width and height are copied into ints here once, so later display changes do not reach
        // them; AppsAdapter compares screenWidth to 1280 to choose its tile background.
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}

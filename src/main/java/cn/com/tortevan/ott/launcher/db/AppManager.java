/*
 * Builds the launcher's app grid by asking the package manager for every launcher-category
 * activity, turning each one not rejected by Tools.isFilterApp into an AppBean, sorting them
 * newest install first, putting a built-in settings entry at the front, and giving each entry a
 * sequence number and a grid cell. sequenceMade separately reorders a list of ResolveInfo so that
 * packages named in Const.SOLIDSHOWAPPSLIST move to the front. toDbBean copies the fields that the
 * database layer stores.
 */
package cn.com.tortevan.ott.launcher.db;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.AppBean;
import cn.com.tortevan.ott.launcher.bean.DbBean;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描已安装应用实体列表（可直接显示到列表）类
 */
public class AppManager {

    /**
     * Context used to reach the package manager, the application context and resources.
     */
    private Context mContext;

    public AppManager(Context context) {
        this.mContext = context;
    }

    /**
     * 获取手机上APP应用实体类列表
     * @return
     */
    public ArrayList gets() {
        PackageManager pManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // ACTION_MAIN plus CATEGORY_LAUNCHER matches the activities that a home screen would show
        // as icons.
        List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
        ArrayList listbean = new ArrayList();

        if (null != apps) {
            int count = apps.size();
            for (int i = 0; i < count; i++) {
                ResolveInfo app = apps.get(i);
                String pkgName = app.activityInfo.applicationInfo.packageName;

                if (Tools.isFilterApp(pkgName)) {
                    continue;
                }
                // Install time and the system flag come from PackageInfo, because ResolveInfo does
                // not carry the install time.
                PackageInfo packageInfo = Tools.getPackageInfo(mContext.getApplicationContext(), pkgName);
                AppBean bean = new AppBean();
                bean.setPkgName(pkgName);
                bean.setFirstInstallTime(packageInfo.firstInstallTime);
                bean.setName(app.loadLabel(pManager).toString());
                // Bit test on FLAG_SYSTEM marks apps installed in the system image.
                bean.setSysApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                bean.setIcon(app.activityInfo.loadIcon(pManager));
                // Launch flags stored with the component, so starting the app opens a new task or
                // brings its existing task forward.
                bean.setActivity(new ComponentName(pkgName, app.activityInfo.name), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                listbean.add(bean);
            }

            // 按照应用安装时间排序
            Collections.sort(listbean, new Comparator<AppBean>() {
                @Override
                public int compare(AppBean o1, AppBean o2) {
                    // Arguments are reversed so the order is descending, newest install first;
                    // Long.compare avoids the overflow that subtracting longs could cause.
                    return Long.compare(o2.getFirstInstallTime(), o1.getFirstInstallTime());
                }
            });

            // 添加设置首项
            AppBean b = new AppBean();
            b.setName("桌面设置");
            b.setPkgName("setting");
            b.setFirstInstallTime(1000000000000l);
            b.setSysApp(true);
            b.setIcon(mContext.getResources().getDrawable(R.drawable.ic_weather_qing_daytime_small));
            b.setFirstInstallTime(1);
            b.setInnerActivity("setting");
            // Inserted at index 0 after sorting so it stays first whatever its time. The loop
            // below then numbers every entry with row i % 3 and column i / 3, filling columns of
            // three from top to bottom: index 0 goes to (0,0), 4 to (1,1) and 7 to (1,2).
            listbean.add(0, b);

            // 生成行列坐标
            for (int i = 0; i < listbean.size(); i++) {
                ((AppBean)listbean.get(i)).setSequence(i);
                ((AppBean)listbean.get(i)).setRow(i % 3);
                ((AppBean)listbean.get(i)).setColumn(i / 3);
            }
        }
        // When queryIntentActivities gives null, the list comes back empty, without the settings
        // entry.
        return listbean;
    }

    /**
     * 排序并放在合理的位置
     *
     * @param appsInfoList
     */
    public void sequenceMade(List appsInfoList) {
        /*
		 * 将供应商自定义的排序到最前边
		 */
        for (int j = 0, i = 0; j < Const.SOLIDSHOWAPPSLIST.size(); j++) {
            // i is the next front slot; each match is swapped into it. For example, [A,B,C] with C
            // listed: front=A, then remove(0) and add(0,C) give [C,B,C], remove(2) and add(2,A)
            // give [C,B,A].
            String apknameString = Const.SOLIDSHOWAPPSLIST.get(j);
            for (int n = 0; n < appsInfoList.size(); n++) {
                ResolveInfo temp = (ResolveInfo) appsInfoList.get(n);
                if (temp.activityInfo.applicationInfo.packageName
                        .equals(apknameString)) {
                    ResolveInfo front = (ResolveInfo) appsInfoList.get(i);
                    appsInfoList.remove(i);
                    appsInfoList.add(i, temp);
                    appsInfoList.remove(n);
                    appsInfoList.add(n, front);
                    i++;
                }
            }
        }
    }

    /**
     * Copies only name, package name and sequence; id, row and column keep DbBean's defaults.
     */
    public DbBean toDbBean(AppBean bean) {
        DbBean dbBean = new DbBean();

        dbBean.setName(bean.getName());
        dbBean.setPkgName(bean.getPkgName());
        dbBean.setSequence(bean.getSequence());
        return dbBean;
    }
}

/*
 * Builds the launcher's app list from the package manager. gets() queries every activity that
 * answers ACTION_MAIN with CATEGORY_LAUNCHER, drops packages that Tools.isFilterApp rejects, and
 * wraps the rest in AppBean. It then sorts them newest install first, puts a built-in settings
 * entry at index 0 and gives each bean its grid place. sequenceMade separately reorders a raw
 * ResolveInfo list in place, and toDbBean copies the fields the database layer stores.
 */
package cn.com.tortevan.ott.launcher.manager;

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
 * 
 *<b><code>AppManager</code></b>
 *<p>
 * 此类是用来管理程序，向外界提供 AppBean 信息
 */
public class AppManager {
	/** 上下文*/
	private Context mContext;

	/**
	 * 此类的构造方法
	 * @param context 上下文
	 */
	public AppManager(Context context) {
		this.mContext = context;
	}
	/**
	 * 将需要固定显示的图标排在前面
	 * @param list 需要调整的图标列表
	 */
	public void sequenceMade(List<ResolveInfo> list) {
		// solid is the next front slot to fill; each match is swapped with the item at that slot,
		// so fixed packages end up first in the order of Const.SOLIDSHOWAPPSLIST while displaced
		// items take their old places. For example, [A, B, C] with C fixed becomes [C, B, A]. The
		// list is changed in place, so it must allow remove and add.
		int solid = 0;
		for (int i = 0; i < Const.SOLIDSHOWAPPSLIST.size(); i++) {
			String pkgName = Const.SOLIDSHOWAPPSLIST.get(i);
			for (int j = 0; j < list.size(); j++) {
				ResolveInfo reInfo = list.get(j);
				String packagename = reInfo.activityInfo.applicationInfo.packageName;
				if (packagename.equals(pkgName)) {
					ResolveInfo solidTemp = list.get(solid);
					list.remove(solid);
					list.add(solid, reInfo);
					list.remove(j);
					list.add(j, solidTemp);
					solid++;
				}
			}
		}
	}
	
	/**
	 * 
	 *<b>Description:</b><br>
	 * 获取 AppBean 列表
	 * @return AppBean 列表
	 */

	public ArrayList<AppBean> gets() {
		PackageManager manager = this.mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, 0);
		ArrayList<AppBean> data = new ArrayList<AppBean>();
		// A null query result gives an empty list, without the settings entry.
		if (apps == null) {
			return data;
		}
		int count = apps.size();

		for (int i = 0; i < count; i++) {
			ResolveInfo application = apps.get(i);
			String packagename = application.activityInfo.applicationInfo.packageName;
			if (Tools.isFilterApp(packagename)) {
				continue;
			}
			PackageInfo pkginfo = Tools.getPackageInfo(
					mContext.getApplicationContext(), packagename);

			AppBean temp = new AppBean();
			temp.setPkgName(packagename);
			temp.setFirstInstallTime(pkginfo.firstInstallTime);
			temp.setName(application.loadLabel(manager).toString());
			// System apps are marked from the FLAG_SYSTEM bit of the package's application flags.
			temp.setSysApp((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

			temp.setIcon(application.activityInfo.loadIcon(manager));
			temp.setActivity(new ComponentName(packagename,
					application.activityInfo.name),
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			data.add(temp);
		}
		// 按安装时间排序，最新安装的程序排在前面
		Collections.sort(data, new Comparator<AppBean>() {
			@Override
			public int compare(AppBean lhs, AppBean rhs) {
				// Arguments are reversed so larger install times, that is newer installs, sort
				// first.
				return Long.compare(rhs.getFirstInstallTime(),
						lhs.getFirstInstallTime());
			}
		});
		// 添加系统设置作为应用进行显示
		AppBean settingAppBean = new AppBean();
		settingAppBean.setName(this.mContext.getString(R.string.setting_name));
		settingAppBean.setPkgName(Const.SETTINGS_PKGNAME);
		settingAppBean.setFirstInstallTime(1);
		settingAppBean.setSysApp(true);
		settingAppBean.setIcon(mContext.getResources().getDrawable(
				R.drawable.setting_icon_usual));
		settingAppBean.setFirstInstallTime(1);
		settingAppBean.setInnerActivity("cn.com.rulai.settings");
		// Inserted after sorting so the settings entry stays at index 0 whatever its install time.
		data.add(0, settingAppBean);

		// Sequence follows list order and the grid fills column by column with three rows: index 4
		// gets row 1, column 1, and the settings entry at index 0 gets row 0, column 0.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setSequence(i);
			data.get(i).setRow(i % 3);
			data.get(i).setColumn(i / 3);
		}
		return data;
	}

	/**
	 * 
	 *<b>Description:</b><br>
	 * 将 AppBean 转换为数据库信息 DbBean {@link DbBean}
	 * @param appBean APPBEAN 信息
	 * @return 数据库信息 DbBean
	 */

	public DbBean toDbBean(AppBean appBean) {
		// Only name, package name and sequence are copied; id, row and column stay as a new DbBean
		// has them.
		DbBean dbBean = new DbBean();
		dbBean.setName(appBean.getName());
		dbBean.setPkgName(appBean.getPkgName());
		dbBean.setSequence(appBean.getSequence());
		return dbBean;
	}

}

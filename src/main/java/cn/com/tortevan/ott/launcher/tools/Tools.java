/*
 * Static helpers with no state of their own. Every preference call opens the same private file, so
 * values written by one method are read back by the others. Install and uninstall come in two
 * forms. One hands over to the system's screens and returns at once. The other runs pm as a child
 * process and blocks until it ends.
 */
package cn.com.tortevan.ott.launcher.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * Preferences (Const.PREFERENCES_NAME), package look-ups, the system's install and uninstall
 * screens, silent install and uninstall through the device's pm, and storage checks.
 */
public class Tools {
	private static final String TAG = "rulaiTools";

	private static SharedPreferences getSP(Context context) {
		return context.getSharedPreferences(Const.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringSP(Context context, String key, String defValue) {
		return getSP(context).getString(key, defValue);
	}

	public static void saveStringSP(Context context, String key, String value) {
		// commit blocks the calling thread until the value is written, so a read right after sees
		// it.
		getSP(context).edit().putString(key, value).commit();
	}

	public static int getIntSP(Context context, String key) {
		// A missing key reads as 0.
		return getIntSP(context, key, 0);
	}

	public static int getIntSP(Context context, String key, int defValue) {
		return getSP(context).getInt(key, defValue);
	}

	public static void saveIntSP(Context context, String key, int value) {
		getSP(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolSP(Context context, String key, boolean defValue) {
		return getSP(context).getBoolean(key, defValue);
	}

	/**
	 * Null when the package is not installed.
	 */
	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Intent getPackageIntent(Context context, String pkgName) {
		return context.getPackageManager().getLaunchIntentForPackage(pkgName);
	}

	public static boolean isFilterApp(String pkgName) {
		return Const.FILTERAPPSLIST.contains(pkgName);
	}

	/**
	 * Opens the system's uninstall screen for the package.
	 */
	public static void uninstallApk(Context context, String pkgName) {
		// The package: URI names what to remove, e.g. package:com.example.tv.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens the system's installer for the APK file at path.
	 */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean slientInstall(String path) {
		// -r asks pm to replace an already installed package of the same name.
		return runPm("install", "-r", path);
	}

	public static boolean slientDelete(String pkgName) {
		return runPm("uninstall", pkgName);
	}

	/**
	 * Runs the device's pm; true when it prints "Success".
	 */
	private static boolean runPm(String... args) {
		String[] cmd = new String[args.length + 1];
		cmd[0] = "pm";
		System.arraycopy(args, 0, cmd, 1, args.length);
		try {
			// Merging stderr into stdout lets failure messages be logged too, and leaves no second
			// pipe unread that could block the child.
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			boolean success = false;
			String line;
			while ((line = reader.readLine()) != null) {
				Log.d(TAG, "pm: " + line);
				success |= line.contains("Success");
			}
			// Both must hold: a zero exit code and some line containing Success. Either one alone
			// gives false.
			return process.waitFor() == 0 && success;
		} catch (Exception e) {
			Log.d(TAG, "pm failed: " + e);
			return false;
		}
	}

	public static long getFreeSpaceInB(String path) {
		return new File(path).getUsableSpace();
	}

	public static boolean pathCanRead(String path) {
		return new File(path).canRead();
	}

	public static boolean pathCanWrite(String path) {
		return new File(path).canWrite();
	}

	/**
	 * The Ethernet MAC address, or "" when there is none.
	 */
	public static String getEthMacAddress() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
			String mac = reader.readLine();
			// Only the first line counts, trimmed and upper-cased, e.g. aa:bb:cc:dd:ee:ff becomes
			// AA:BB:CC:DD:EE:FF. An empty file or a missing interface gives "".
			return mac == null ? "" : mac.trim().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}
}

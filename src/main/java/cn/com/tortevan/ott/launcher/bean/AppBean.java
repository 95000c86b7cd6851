/*
 * Carries one app's display data, its stored position (sequence, row, column) and the Intent that
 * starts it. The defaults mark a bean with no position: sequence, row and column are -1, and the
 * names are empty. setActivity and setInnerActivity each replace the intent, so only the last call
 * counts. Until one of them is called, getIntent returns null.
 */
package cn.com.tortevan.ott.launcher.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * An app as the desktop grid shows it. setInnerActivity starts an action instead of a component,
 * as the settings entry does.
 */
public class AppBean {
	private long id = 0;
	private String pkgName = "";
	private String name = "";
	private int sequence = -1;
	private int row = -1;
	private int column = -1;
	private long firstInstallTime = 0;
	private boolean sysApp = false;
	private Drawable icon;
	private Intent intent;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public long getFirstInstallTime() {
		return firstInstallTime;
	}

	public void setFirstInstallTime(long firstInstallTime) {
		this.firstInstallTime = firstInstallTime;
	}

	public boolean isSysApp() {
		return sysApp;
	}

	public void setSysApp(boolean sysApp) {
		this.sysApp = sysApp;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * The launcher's MAIN/LAUNCHER intent for this component, with the given flags.
	 */
	public void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		// setFlags replaces rather than adds, so the started intent carries exactly launchFlags,
		// e.g. NEW_TASK | RESET_TASK_IF_NEEDED and nothing more.
		intent.setFlags(launchFlags);
	}

	public void setInnerActivity(String action) {
		// No component is set, so the system resolves the action to whichever activity declares
		// it.
		intent = new Intent(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public Intent getIntent() {
		return intent;
	}
}

/*
 * Integer codes for the stages of a download, from prepare (0) through completed (5), with -1 as
 * the initial value before any stage.
 */
package cn.com.tortevan.ott.launcher.downloadmanager;

public class DownloadStatus {

	public static final int DOWNLOAD_STATUS_PREPARE = 0x000;

	public static final int DOWNLOAD_STATUS_START = 0x001;

	public static final int DOWNLOAD_STATUS_DOWNLOADING = 0x002;

	public static final int DOWNLOAD_STATUS_CANCEL = 0x003;

	public static final int DOWNLOAD_STATUS_ERROR = 0x004;

	public static final int DOWNLOAD_STATUS_COMPLETED = 0x005;
	
	public static final int DOWNLOAD_STATUS_INIT = -1;
	
}

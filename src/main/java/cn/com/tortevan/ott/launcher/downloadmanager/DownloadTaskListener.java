/*
 * Callbacks for each stage of a DownloadTask; onError carries an error code, such as the two
 * negative constants declared here.
 */
package cn.com.tortevan.ott.launcher.downloadmanager;

public interface DownloadTaskListener {

	int DOWNLOAD_ERROR_FILE_NOT_FOUND = -1;

	int DOWNLOAD_ERROR_IO_ERROR = -2;

	void onPrepare(DownloadTask task);

	void onStart(DownloadTask task);

	void onPause(DownloadTask task);

	void onDownloading(DownloadTask task);

	void onError(DownloadTask task, int errorStatus);

	void onCompleted(DownloadTask task);

}

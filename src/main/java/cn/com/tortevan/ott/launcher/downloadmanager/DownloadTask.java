/*
 * start sets PREPARE and calls onPrepare on the caller's thread. run then does the transfer on a
 * new thread, so every later listener callback arrives on that thread. The volatile status is the
 * only state the two threads share: cancel writes it. run checks it once before the first read and
 * again after each read, and on cancel it ends with onPause instead of onCompleted.
 */
package cn.com.tortevan.ott.launcher.downloadmanager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on its own thread, reporting each DownloadStatus state to its
 * listener. cancel stops it between two reads.
 */
public class DownloadTask implements Runnable {

	private final String url;
	private final String filePath;
	private final DownloadTaskListener listener;
	private volatile int status = DownloadStatus.DOWNLOAD_STATUS_INIT;

	public DownloadTask(String url, String filePath, DownloadTaskListener listener) {
		this.url = url;
		this.filePath = filePath;
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public void start() {
		status = DownloadStatus.DOWNLOAD_STATUS_PREPARE;
		listener.onPrepare(this);
		new Thread(this).start();
	}

	public void cancel() {
		status = DownloadStatus.DOWNLOAD_STATUS_CANCEL;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
				// A cancel that arrived while the connection opened stops here, before START is
				// reported; the output file has already been created empty by then.
				if (status == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
					listener.onPause(this);
					return;
				}
				status = DownloadStatus.DOWNLOAD_STATUS_START;
				listener.onStart(this);
				byte[] buffer = new byte[8192];
				int n;
				// Any read result of 0 or less ends the loop, as -1 at end of stream does; each
				// non-empty buffer is written before DOWNLOADING is reported.
				while ((n = in.read(buffer)) > 0) {
					if (status == DownloadStatus.DOWNLOAD_STATUS_CANCEL) {
						listener.onPause(this);
						return;
					}
					out.write(buffer, 0, n);
					status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
					listener.onDownloading(this);
				}
			}
			status = DownloadStatus.DOWNLOAD_STATUS_COMPLETED;
			listener.onCompleted(this);
		} catch (FileNotFoundException e) {
			// An unreachable output path and an HTTP error response can both surface here, as both
			// raise FileNotFoundException; every other I/O failure goes to the next branch.
			status = DownloadStatus.DOWNLOAD_STATUS_ERROR;
			listener.onError(this, DownloadTaskListener.DOWNLOAD_ERROR_FILE_NOT_FOUND);
		} catch (IOException e) {
			status = DownloadStatus.DOWNLOAD_STATUS_ERROR;
			listener.onError(this, DownloadTaskListener.DOWNLOAD_ERROR_IO_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

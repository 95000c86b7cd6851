/*
 * Downloads an APK to storage, checks it by size and MD5, installs it silently, and also
 * uninstalls packages silently. downloadApp stores the target and starts a worker that checks any
 * file already on disk. From there myMessageHandler drives the chain by message code: a failed
 * check leads to a free-space check, enough space leads to a DownloadTask, a completed download
 * leads back to the file check, and a passing check leads to installApk. Install and uninstall run
 * on their own thread and report each state to mInstallhandler, which posts the uninstall states
 * to the default EventBus. Both handlers are bound to the looper of the thread that constructs
 * ApkTools.
 */
package cn.com.tortevan.ott.launcher.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.tortevan.ott.launcher.R;
import cn.com.tortevan.ott.launcher.bean.ApkEvent;
import cn.com.tortevan.ott.launcher.downloadmanager.DownloadTask;
import cn.com.tortevan.ott.launcher.downloadmanager.DownloadTaskListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ApkTools {
	private static final String TAG = "rulaiApkDownMgmt"; 

	/**
	 * Static, so every ApkTools instance shares it; each install or uninstall call replaces it
	 * with a new thread without waiting for the previous one to end.
	 */
	private static Thread mComitThread = null; //install/uninstall thread

	/**
	 * 0 means the size is unknown: checkLocalFile then goes straight to the MD5 compare, and
	 * checkFreeSpace lets the download start without comparing sizes.
	 */
	private long mFileSizeInB = 0;      //apk's file size
	/**
	 * Keeps its previous reading, 0 on a fresh instance, when the free-space query throws.
	 */
	private long mFreeSizeInB = 0;        //free size of device

	private String mDownloadUrl = null; //download url
	private String mDownloadName = null;  //file name
	private String mMD5 = null;         //MD5
	private String mEthMacAdd = "";     //mac address
	private String mIMEI = "";          //IMEI
	/**
	 * Directory from getDeviceString, ending in a separator, or null when no storage qualifies.
	 */
	private String mDownloadPath = null;  //download directory
	private DownloadTask mDownloadTask = null;

	/**
	 * A finished download goes on to the local file check.
	 */
	private DownloadTaskListener mDownloadListener = new DownloadTaskListener() {
		public void onPrepare(DownloadTask task) {
			Log.d(TAG, "download prepare:" + task.getStatus());
		}

		public void onStart(DownloadTask task) {
			Log.d(TAG, "download start:" + task.getStatus());
		}

		public void onPause(DownloadTask task) {
			Log.d(TAG, "download stopped:" + task.getStatus());
		}

		public void onDownloading(DownloadTask task) {
		}

		// Errors are only logged; no handler message is sent, so nothing in this class retries the
		// download.
		public void onError(DownloadTask task, int errorStatus) {
			Log.d(TAG, "download error:" + errorStatus);
		}

		public void onCompleted(DownloadTask task) {
			// Goes through myMessageHandler, which checks the file again on a new worker; a
			// download that fails the size or MD5 check leads to another free-space check and
			// download.
			myMessageHandler.sendEmptyMessage(Const.MSG_DOWNLOAD_END);
		}
	};

	/**
	 * Static and replaced by each constructor, so the install and uninstall threads look up
	 * strings in the resources of the most recently constructed instance.
	 */
	private static Resources mResources = null; 

	private Context mContext = null;    //上下文

	private EventBus eventBus = null; // 事件总线

	/**
	 * Created with no Looper argument, so messages are handled on the looper of the thread that
	 * built this object; the worker threads send their results here.
	 */
	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() { 
		public void handleMessage(Message msg) { 

			switch (msg.what) { 

			// checkLocalFile runs on a new thread so that the file check stays off the handler's
			// thread.
			case Const.MSG_DOWNLOAD_END:{

				Log.i(TAG, "apk downloaded,start check local apk!");

				new Thread(new Runnable(){  //start a thread
					public void run() {
						checkLocalFile();
					}
				}).start(); //start the thread

				break;
			}

			case Const.MSG_CHECK_LOCAL_FILE_OK:{

				Log.i(TAG, "local file check success,start install apk!");

				// checkLocalFile never sets arg1, so the install flag here is 0.
				installApk(mDownloadPath+mDownloadName+".apk", msg.arg1);

				break;
			}

			case Const.MSG_CHECK_LOCAL_FILE_FAIL:{

				Log.i(TAG, "local file check fail,start check free space!");

				// A failed local check, including a missing file, leads to a fresh download once
				// free space is confirmed.
				new Thread(new Runnable(){  //start a thread
					public void run() {
						checkFreeSpace();
					}
				}).start(); //start the thread

				break;
			}

			case Const.MSG_DEVICE_REMOVED:{

				Log.i(TAG, "device removed,stop downloading!");

				// Cancels the running DownloadTask; the chain is not restarted afterwards.
				stopDownloading();

				break; 
			}

			case Const.MSG_CHECK_DEVICE_SUCCESS:{

				Log.i(TAG, "check free spce success,start downloading apk!");

				startDownloading();

				break; 
			}


			default:	
				break; 
			} 
			super.handleMessage(msg); 
		} 
	};

	/**
	 * Install states are only logged; the uninstall states are posted as ApkEvent carrying just
	 * the code, so the text in msg.obj and the flag in arg1 stay here.
	 */
	Handler mInstallhandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 

			switch (msg.what) { 


			case Const.MSG_APK_INSTALLING:{

				Log.i(TAG, "apk installing!");
				break;
			}

			case Const.MSG_APK_INSTALL_OK:{

				Log.i(TAG, "apk install success!");
				break;
			}

			case Const.MSG_APK_INSTALL_FAIL:{

				Log.i(TAG, "apk install fail!");
				break;
			}

			case Const.MSG_APK_INSTALL_INIT:{

				Log.i(TAG, "apk install to init!");
				break;
			}

			case Const.MSG_APK_UNINSTALLING:{

				Log.i(TAG, "apk uninstalling!");
				eventBus.post(new ApkEvent(Const.MSG_APK_UNINSTALLING)); // 发送卸载中消息
				break;
			}

			case Const.MSG_APK_UNINSTALL_OK:{

				Log.i(TAG, "apk uninstall to ok!");
				eventBus.post(new ApkEvent(Const.MSG_APK_UNINSTALL_OK)); // 卸载成功消息
				break;
			}

			case Const.MSG_APK_UNINSTALL_FAIL:{

				Log.i(TAG, "apk uninstall to fail!");
				eventBus.post(new ApkEvent(Const.MSG_APK_UNINSTALL_FAIL)); // 卸载失败消息
				break;
			}

			case Const.MSG_APK_UNINSTALL_INIT:{
				eventBus.post(new ApkEvent(Const.MSG_APK_UNINSTALL_INIT)); // 卸载状态复位消息
				break;
			}

			default:	
				break; 
			} 
		} 
	};

	/**
	 * Constructor
	 * @param context 上下文
	 */
	public ApkTools(Context context) {

		// Both Handler fields are created before this body runs, so the constructor must be called
		// on a thread with a Looper.
		mEthMacAdd = Tools.getEthMacAddress();

		mResources = context.getResources();
		mContext = context;

		eventBus = EventBus.getDefault();

		Log.d(TAG, "mEthMacAdd:" + mEthMacAdd + " mIMEI:" + mIMEI );
	}

	/**
	 * download app
	 * @param filename
	 * @param url
	 * @param md5
	 * @param size
	 */
	public void downloadApp(String filename,String url,String md5,String size){

		Log.d(TAG, "downloadApp name:" + filename + " url:" + url + " md5:" + md5);

		// Resolved again on every call, so storage mounted or removed between calls is picked up;
		// a null result makes startDownloading do nothing.
		mDownloadPath = getDeviceString();
		mDownloadUrl = url;
		mMD5 = md5;

		// Spaces are stripped before the path is built, so "My App" becomes MyApp.apk in the
		// download directory.
		mDownloadName = filename.replaceAll(" ", "");

		// Long.valueOf throws NumberFormatException for a null or non-numeric size, before any
		// thread is started.
		mFileSizeInB = Long.valueOf(size); //get file size from api

		// The first step is always the local check, so a file already on disk with matching size
		// and MD5 is installed without downloading.
		new Thread(new Runnable(){  //start a thread
			public void run() {
				checkLocalFile();
			}
		}).start(); //start the thread

	}


	/**
	 * check free space on devices
	 */
	private void checkFreeSpace(){

		Log.d(TAG, "checkFreeSpace mDownloadPath:" + mDownloadPath);

		try {

			// sd卡剩余空间数值
			mFreeSizeInB = Tools.getFreeSpaceInB(mDownloadPath);

			Log.d(TAG, "get free_size:" + mFreeSizeInB);

		} catch (Exception e) {

			Log.d(TAG, "get free_size error.");

		}

		// An unknown size skips the space comparison and starts the download.
		if(mFileSizeInB<=0){

			Message m = new Message();
			m.what = Const.MSG_CHECK_DEVICE_SUCCESS;
			myMessageHandler.sendMessage(m);

		}else if(mFreeSizeInB>=mFileSizeInB){

			Message m = new Message();
			m.what = Const.MSG_CHECK_DEVICE_SUCCESS;
			myMessageHandler.sendMessage(m);

		}else{

			// Not enough space only logs; no message is sent, so the chain ends here. Example: an
			// expected 5,000,000 bytes with 4,000,000 free stops at this branch.
			Log.d(TAG, "no enough free size error.");
		}


	}


	/**
	 * check local apk file
	 */
	private void checkLocalFile(){

		String md5_str = null;

		Log.d(TAG, "checkLocalFile file:"+ mDownloadPath + mDownloadName + ".apk");

		// A missing file has length 0 and canRead false, so it takes the fail branch and leads to
		// a download.
		File file = new File(mDownloadPath + mDownloadName + ".apk");
		long extFileSize = file.length();
		if(file==null||!file.canRead()){

			Message m = new Message();
			m.what = Const.MSG_CHECK_LOCAL_FILE_FAIL;
			myMessageHandler.sendMessage(m);
			return;
		}

		md5_str = MD5.md5SumFile(mDownloadPath + mDownloadName + ".apk");

		Log.d(TAG, "extFileSize:" + extFileSize + " api FileSizeInB:" + mFileSizeInB );

		// Example with an expected 1000 bytes: a 1200-byte file is deleted and fails, an 800-byte
		// file is kept and also fails; only an equal size, or an expected size of 0, reaches the
		// MD5 compare.
		if(mFileSizeInB!=0&&extFileSize > mFileSizeInB){

			file.delete();   //delete file

			Message m = new Message();
			m.what = Const.MSG_CHECK_LOCAL_FILE_FAIL;
			myMessageHandler.sendMessage(m);

		}else if(mFileSizeInB!=0&&extFileSize < mFileSizeInB){

			Message m = new Message();
			m.what = Const.MSG_CHECK_LOCAL_FILE_FAIL;
			myMessageHandler.sendMessage(m);

		}else{

			Log.d(TAG, "new md5_str:" + md5_str +  " api MD5:" + mMD5 );

			// Compared ignoring case, so upper- or lower-case hex from the caller matches.
			if(mMD5.equalsIgnoreCase(md5_str)){

				Message m = new Message();
				m.what = Const.MSG_CHECK_LOCAL_FILE_OK;
				myMessageHandler.sendMessage(m);

			}else {
				//md5 error,redownload again	
				file.delete();   //delete file

				Message m = new Message();
				m.what = Const.MSG_CHECK_LOCAL_FILE_FAIL;
				myMessageHandler.sendMessage(m);
			}
		}
	}

	//get the right device path!!!
	private String getDeviceString() {

		String path = "/storage/emulated/legacy/";

		// The legacy emulated directory is used when it is readable and writable; otherwise the
		// entries of /storage/external_storage are scanned in listFiles order, and the first
		// readable, writable one named sdcard, sata or starting with sd is returned.
		if( !( path.equals("/storage/emulated/legacy/") && Tools.pathCanRead(path) && Tools.pathCanWrite(path) ) ){

			//device info
			File extdev_file = new File("/storage/external_storage");                 


			File extdev_files[] = extdev_file.listFiles();                                
			if(extdev_files != null){
				for(File extdev_file1 : extdev_files){
					path = extdev_file1.getPath();

					// Callers append the file name, so the directory is returned with its separator.
					if( path.equals("/storage/external_storage/sdcard") && Tools.pathCanRead(path) && Tools.pathCanWrite(path) ){
						return path + "/";
					}else if(path.equals("/storage/external_storage/sata") && Tools.pathCanRead(path) && Tools.pathCanWrite(path)) {
						return path + "/";
					}else if(path.startsWith("/storage/external_storage/sd") && Tools.pathCanRead(path) && Tools.pathCanWrite(path)){
						return path + "/";
					}
				}
			}
			// No qualifying directory gives null, which startDownloading treats as nothing to do.
			path = null;
		}    

		return path;
	}    

	/**
	 * download apk file
	 */
	public void startDownloading(){

		// If any of the three is null, no task is created and no message is sent.
		if(mDownloadUrl!=null&&mDownloadPath!=null&& mDownloadName!=null){
			mDownloadTask = new DownloadTask(mDownloadUrl, mDownloadPath + mDownloadName + ".apk", mDownloadListener);
			mDownloadTask.start();
		}

	}


	/**
	 * stop downloading apk file
	 */
	public void stopDownloading(){

		// Does nothing before a download has been started.
		if(mDownloadUrl!=null && mDownloadTask!=null){
			mDownloadTask.cancel();
		}

	}

	/**
	 * check device
	 */
	public void checkDevice(){
		// Only acts after downloadApp has set a path; a directory that is no longer writable is
		// treated as removed, and the running task is cancelled through the handler.
		if(mDownloadPath!=null && !"".equals(mDownloadPath)){

			File file = new File(mDownloadPath);
			if(file !=null && file.canWrite() ){

			}else{
				Message m = new Message();
				m.what = Const.MSG_DEVICE_REMOVED;
				myMessageHandler.sendMessage(m);
				Log.i(TAG, "The device for download file was removed, downloading abort!" );
			}
		}
	}

	/**
	 * The worker waits 500 ms before the first status; every status message carries flag in arg1
	 * and the package name followed by a string resource in obj.
	 */
	public void uninstallApk(String pkg, int flag) {
		mComitThread = new Thread() {
			public void run() {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message();
				msg.arg1 = flag;
				msg.obj = pkg + mResources.getString(R.string.msg_uninstalling);
				msg.what = Const.MSG_APK_UNINSTALLING;
				mInstallhandler.sendMessage(msg);

				// Blocks this worker until the silent uninstall returns.
				boolean b = Tools.slientDelete(pkg);

				if(b){

					msg = new Message();
					msg.obj = pkg + mResources.getString(R.string.msg_uninstall_success);
					msg.arg1 = flag;
					msg.what = Const.MSG_APK_UNINSTALL_OK;
					mInstallhandler.sendMessage(msg);

				}else{

					msg = new Message();
					msg.obj = pkg + mResources.getString(R.string.msg_uninstall_fail);
					msg.what = Const.MSG_APK_UNINSTALL_FAIL;
					msg.arg1 = flag;
					mInstallhandler.sendMessage(msg);

					// After a failure the FAIL state stands for 2 s before INIT follows; a success
					// sends no INIT.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					msg = new Message();
					msg.obj = pkg + mResources.getString(R.string.msg_uninstall_to_init);
					msg.what = Const.MSG_APK_UNINSTALL_INIT;
					msg.arg1 = flag;
					mInstallhandler.sendMessage(msg);
				}
			}
		};
		
		mComitThread.start(); //start the thread
	}

	/**
	 * Follows the same steps as uninstallApk with the install strings and codes; for a download,
	 * path is mDownloadPath + name + ".apk".
	 */
	public void installApk(String path, int flag) {
		mComitThread = new Thread() {
			public void run() {
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message msg = new Message();
				msg.arg1 = flag;
				msg.obj = path + mResources.getString(R.string.msg_installing);
				msg.what = Const.MSG_APK_INSTALLING;
				mInstallhandler.sendMessage(msg);
				
				// Blocks this worker until the silent install returns.
				boolean b = Tools.slientInstall(path);
				
				if(b){
					
					msg = new Message();
					msg.obj = path + mResources.getString(R.string.msg_install_success);
					msg.arg1 = flag;
					msg.what = Const.MSG_APK_INSTALL_OK;
					mInstallhandler.sendMessage(msg);
					
				}else{
					
					msg = new Message();
					msg.obj = path + mResources.getString(R.string.msg_install_fail);
					msg.what = Const.MSG_APK_INSTALL_FAIL;
					msg.arg1 = flag;
					mInstallhandler.sendMessage(msg);
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					msg = new Message();
					msg.obj = path + mResources.getString(R.string.msg_install_to_init);
					msg.what = Const.MSG_APK_INSTALL_INIT;
					msg.arg1 = flag;
					mInstallhandler.sendMessage(msg);
				}
			}
		};

		mComitThread.start(); //start the thread

	}
	
}

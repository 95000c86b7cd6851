/*
 * Maps image file names to paths under Const.IMG_PATH. getLocalFile creates that directory when it
 * is missing and returns the File whether or not the file exists; delete removes a file only if it
 * is present.
 */
package cn.com.tortevan.ott.launcher.tools;

import android.util.Log;

import java.io.File;

public class FileUtil {
	private static final String TAG = "File Utils";
			
	public static File getLocalFile(String fileName){

		String dir = Const.IMG_PATH;
		
		File fileDir = new File(dir);
		
		if ( !fileDir.exists()) {
			
            fileDir.mkdirs(); 

        }
		
		Log.d(TAG, "dir:" + fileDir.exists() );
		
		File file = new File(fileDir, fileName);
		
		Log.i(TAG, "exists:" + file.exists() + ",dir:" + fileDir + ",file:" + fileName);

		return file;
	}
	
	public static void delete(String fileName){
		
		String filePath = Const.IMG_PATH + fileName;
		
		File file = new File(filePath);
		
		if (file.exists()) {
			
			file.delete();

        }
	
	}
	
	
	public static String getLocalFilePath(String fileName){

		String dir = Const.IMG_PATH;
			
		// Relies on IMG_PATH ending with a separator; unlike getLocalFile, this does not create
		// the directory.
		return dir + fileName;			
	}
	
	public static void startDownloading(String mDownloadUrl, String mDownloadPath) {}

	public static void stopDownloading(String mDownloadUrl) {}
}

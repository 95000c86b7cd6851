/*
 * Fetches app update data and recommendation data from the server over HTTP POST, and turns the
 * JSON replies into NetReturnBean objects. Each call builds form fields, passes every field
 * through Base64.toBase64 along with an MD5.md5SumString paramKey, and runs httpClient.execute on
 * the calling thread, so it blocks until the reply arrives. The msg and status fields of a reply
 * are decoded with Base64.Base64ToStr, and the data field is parsed only when status is "1".
 * getAppDetail also compares each listed package with the installed version and with the packages
 * saved for the two tiles.
 */
package cn.com.tortevan.ott.launcher.bll;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import cn.com.tortevan.ott.launcher.TCBOTTAPP;
import cn.com.tortevan.ott.launcher.bean.AppNetBean;
import cn.com.tortevan.ott.launcher.bean.NetReturnBean;
import cn.com.tortevan.ott.launcher.bean.RecommendBean;
import cn.com.tortevan.ott.launcher.tools.Base64;
import cn.com.tortevan.ott.launcher.tools.Const;
import cn.com.tortevan.ott.launcher.tools.MD5;
import cn.com.tortevan.ott.launcher.tools.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetOps {
	
	public static final String TAG = "rulaiNetOps";

		    /**
		     * 获取app应用
		     */
		    public static NetReturnBean getAppDetail(Context context){
		    	// Stays null unless the server answers 200, so callers must handle a null result
		    	// on any network failure or non-OK status.
		    	NetReturnBean nrb = null;
		    	HttpClient httpClient = new DefaultHttpClient();
		    	HttpPost httpPost = new HttpPost(Const.URL_GET_APP_DETAIL);
		    	List<NameValuePair> params =  new ArrayList<NameValuePair>();
		    	String packageNames = "";
		    	String androidNumber = TCBOTTAPP.ANDROID_NUMBER;
		    	String platformType = TCBOTTAPP.PLATFORM_TYPE;
		    	// The paramKey digest covers the three values joined in this exact order, so the
		    	// order here must match the order the server checks.
		    	String sig = packageNames+androidNumber+platformType;
		    	String paramKey = MD5.md5SumString(sig);
		    	// Every form field, the digest included, is sent Base64-encoded.
		    	params.add(new BasicNameValuePair("packageNames", Base64.toBase64(packageNames)));  
		    	params.add(new BasicNameValuePair("androidNumber", Base64.toBase64(androidNumber)));
		    	params.add(new BasicNameValuePair("platformType", Base64.toBase64(platformType)));
		    	params.add(new BasicNameValuePair("paramKey", Base64.toBase64(paramKey)));
		        
		    	
		    	try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);  
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
					    //使用getEntity方法获得返回结果  
						String result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);  
						// The bean is created before any parsing, so a JSONException thrown later
						// returns a partly filled bean rather than null.
						nrb = new NetReturnBean();
						JSONObject appjo = new JSONObject(result);
						nrb.msg = Base64.Base64ToStr(appjo.optString("msg"));
						nrb.status = Base64.Base64ToStr(appjo.optString("status"));
						// Any other status keeps msg and status but leaves the list and the tile
						// beans unset.
						if(nrb.status.equals("1")){
							String appStr = Base64.Base64ToStr(appjo.optString("data"));
							Log.d(TAG, "appupdate back data"+appStr);
							JSONArray ja = new JSONArray(appStr);
							// An empty array leaves arrListData untouched.
							if(ja != null && ja.length() > 0){
								ArrayList<AppNetBean> arrApp = new ArrayList<AppNetBean>();
								for(int i=0; i<ja.length(); i++){
									JSONObject apps = ja.getJSONObject(i);
									AppNetBean appnet = new AppNetBean();
									appnet.id = apps.optString("id");
									appnet.picUrl = apps.optString("picUrl");
									appnet.name = apps.optString("name");
									appnet.md5 = apps.optString("md5");
									appnet.versionCode = apps.optString("versionCode");
									appnet.number = apps.optString("number");
									appnet.url = apps.optString("url");
									appnet.size = apps.optString("size");
									String packagename = apps.optString("packageName");
									appnet.packagename = packagename;
									
									// A missing versionCode becomes "0", so the comparison below
									// never marks an update for it, while an installed app still
									// counts as installed.
									String strvc = apps.optString("versionCode");
									if("".equals(strvc)){
										strvc = "0";
									}
									appnet.versionCode = strvc;
									
									PackageInfo pi = Tools.getPackageInfo(context, packagename);
									if(pi != null){
										appnet.installed = true;
										// For example, an installed versionCode of 3 against a
										// server value of "5" sets needUpdate, and "3" against 3
										// does not.
										if(Integer.valueOf(pi.versionCode)<Integer.valueOf(strvc)){
											appnet.needUpdate = true;
										}
									}
									
									// The apps linked to the movie and store tiles.
									if(packagename.equals(Tools.getStringSP(context, Const.ITEM1_CONN_PKGNAME, ""))){
										// If both saved tile packages are the same, both slots
										// hold the same bean, and a later match in the array
										// overwrites an earlier one.
										nrb.cibnUpData = appnet;
									}
									if(packagename.equals(Tools.getStringSP(context, Const.ITEM2_CONN_PKGNAME, ""))){
										nrb.storeUpData = appnet;
									}
									arrApp.add(appnet);
								}
								nrb.arrListData = arrApp;
							}
						}
					}  
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	// The three outcomes are null, a bean with only msg and status, or a fully parsed bean.
    	return nrb;
		    	
		    }
		    

		   //获取推荐位
		    public static NetReturnBean getRecommendDetail(Context context){
		    	// Returns null on a non-200 reply or when an exception is thrown before the reply
		    	// is parsed.
		    	NetReturnBean nrb = null;
		    	HttpClient httpClient = new DefaultHttpClient();
		    	HttpPost httpPost = new HttpPost(Const.URL_GET_RECOMMEND);
		    	String positionKeys = "";
		    	// Unlike getAppDetail, the digest covers positionKeys alone, with no device number
		    	// or platform type.
		    	String paramKey = MD5.md5SumString(positionKeys);
		    	List<NameValuePair> params =  new ArrayList<NameValuePair>();
		    	params.add(new BasicNameValuePair("positionKeys", Base64.toBase64(positionKeys)));
		    	params.add(new BasicNameValuePair("paramKey", Base64.toBase64(paramKey)));
		        
		    	
		    	try {
					httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httpPost);
					Log.d(TAG, "code:"+response.getStatusLine().getStatusCode());    
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
					    //使用getEntity方法获得返回结果  
						String result = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);  
						nrb = new NetReturnBean();
						JSONObject recmjo = new JSONObject(result);
						nrb.msg = Base64.Base64ToStr(recmjo.optString("msg"));
						nrb.status = Base64.Base64ToStr(recmjo.optString("status"));
						// Only this call decodes the error field.
						nrb.error = Base64.Base64ToStr(recmjo.optString("error"));
						Log.d(TAG, "status: "+nrb.status);
						if(nrb.status.equals("1")){
							String str = Base64.Base64ToStr(recmjo.optString("data"));
							Log.d(TAG, "recm back data: "+str);
							JSONObject objReco = new JSONObject(str);
							// If either the "CIBN" key or the "APPSTORE" key is missing,
							// getJSONArray throws and both recommendation slots stay unset.
							JSONArray cibnArray = objReco.getJSONArray("CIBN");
							JSONArray storeArray = objReco.getJSONArray("APPSTORE");
							Log.d(TAG, str);
							if(cibnArray != null && cibnArray.length() > 0){
								for(int i=0,k=cibnArray.length(); i<k; i++){
									JSONObject recm = cibnArray.getJSONObject(i);
									RecommendBean recb = new RecommendBean();
									recb.text = recm.getString("text");
									recb.id = recm.getString("id");
									recb.createTime = recm.getString("createTime");
									recb.picUrl = recm.getString("picUrl");
									recb.recomPosition = recm.getString("recomPosition");
									recb.recomType = recm.getString("recomType");
									// Each pass overwrites the same field, so with three entries
									// only the third is kept.
									nrb.cibnRecData = recb;
								}
							}
							
							if(storeArray != null && storeArray.length() > 0){
								for(int i=0,k=storeArray.length(); i<k; i++){
									JSONObject recm = storeArray.getJSONObject(i);
									RecommendBean recb = new RecommendBean();
									recb.id = recm.getString("id");
									recb.createTime = recm.getString("createTime");
									recb.picUrl = recm.getString("picUrl");
									recb.recomPosition = recm.getString("recomPosition");
									recb.text = recm.getString("text");
									recb.recomType = recm.getString("recomType");
									// As with the CIBN array, only the last entry is kept.
									nrb.storeRecData = recb;
								}
							}
						}
						
					}  
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	return nrb;
		    }

}

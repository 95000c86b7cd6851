/*
 * Holds a response's status, msg and error strings, four untyped Object payloads that callers must
 * cast themselves, and two counts defaulting to 0; toString prints them all.
 */
package cn.com.tortevan.ott.launcher.bean;

public class NetReturnBean {
	public String status = null;
	public String msg = null;
	public String error = null;
	public Object arrListData = null;
	public Object cibnUpData = null;
	public Object storeUpData = null;
	public Object storeRecData = null;
	public Object cibnRecData = null;
	public int totalData = 0;
	public int totalApp = 0;
	
	public NetReturnBean() {
	}
	
	public String toString() {
		return "NetReturnBean [status=" + status
				+ ", msg=" + msg + ", error=" + error + ", arrListData=" + arrListData 
				+ ", cibnUpData=" + cibnUpData	+ ", storeUpData=" + storeUpData + ", storeRecData=" 
				+ storeRecData + ", cibnRecData=" + cibnRecData  + ", totalData="
				+ totalData + ", totalApp=" + totalApp + "]";
	}

}

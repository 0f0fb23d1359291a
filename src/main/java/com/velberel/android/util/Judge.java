/*
 * Static checks for external storage and network state that also show a short toast for each
 * failed check. Each method returns true only when its condition holds, so callers can gate
 * downloads or file writes on the result. The combined check runs the storage check first, then
 * the network check.
 */
package com.velberel.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.Toast;

/**
 * @Description: 给一个上下文，就知道SD能否可以用，或者网络是否可以用了
 */
public class Judge {

	/**
	 * @Description: 判断SD卡和网络是否可以用
	 */
	public static boolean isSDAndNetworkOK(Context context) {

		// Storage is checked first, so when it is not mounted only the storage toast appears and
		// the network is never queried.
		if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
			   Toast.makeText(context, "SD卡不可用,请重新插入SD卡", Toast.LENGTH_SHORT).show();
			   return false;
		}
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network means no connection at all; that branch shows the same toast and
		// falls through to the final false.
		if (mNetworkInfo != null) {
			if (mNetworkInfo.isAvailable()) {
				return true;
			}else{
				Toast.makeText(context, "网络不可用,请重新打开网络连接", Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Toast.makeText(context, "网络不可用,请重新打开网络连接", Toast.LENGTH_SHORT).show();
		}
		
		return false;
}
	
	public static boolean isSDcardOk(Context context) {
		if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){  
			   Toast.makeText(context, "SD卡不可用,请重新插入SD卡", Toast.LENGTH_SHORT).show();
			   return false;
		}else{
			 return true;
		}
	}
	

	public static boolean isNetworkOK(Context context) {
		// Same logic as the network half of isSDAndNetworkOK, without the storage check.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			if (mNetworkInfo.isAvailable()) {
				return true;
			}else{
				Toast.makeText(context, "网络不可用,请重新打开网络连接", Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Toast.makeText(context, "网络不可用,请重新打开网络连接", Toast.LENGTH_SHORT).show();
		}
		
		return false;
}
	
	public static boolean isWiFiActive(Context inContext) {
	       // The WiFi service is fetched from the application context, while the toast still uses
	       // the caller's context.
	       Context context = inContext.getApplicationContext();
	       
	        WifiManager wifi= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	        // Only tests whether WiFi is switched on, not whether it is connected to a network.
	        if (wifi.isWifiEnabled()) {
	        	return true;
	        }else{
	              Toast.makeText(inContext, "WiFi不可用！",Toast.LENGTH_SHORT).show();
	        	  return false;
	        }
	}
	
	
}

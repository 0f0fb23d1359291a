/*
 * Application subclass that, at process start, runs itself on a background thread to read the
 * installed version name and ask the server for the newest app version. Results land in static
 * fields (localVersion, serverVersion, downloadpath) that other code reads. Until that thread
 * finishes, those fields hold their initial empty strings. type_brand is a plain holder set and
 * read through its accessors.
 */
package com.velberel.android.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velberel.android.data.CacheSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements Runnable {
    public static String localVersion = "";
    public static String serverVersion = "";
    public static String downloadDir = "velberel/";
    public static String downloadpath = "";
    public ArrayList<HashMap<String, String>> type_brand;//  品牌对照表

    public ArrayList<HashMap<String, String>> getType_brand() {
        return type_brand;
    }

    public void setType_brand(ArrayList<HashMap<String, String>> type_brand) {
        this.type_brand = type_brand;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 开启线程
        Thread thread = new Thread(this);
        // The version lookup involves a network call, so it runs off the main thread instead of
        // inside onCreate.
        thread.start();

    }

    @Override
    public void run() {
        // 获得本地版本
        try {
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, localVersion keeps its previous value (empty at start).
            localVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiId", CacheSetting.gen_key);
        params.put("functioncode", "sysapp.getNewestAppVersion");
        // The token is built before "token" and "appId" are added, so it is computed over apiId
        // and functioncode only.
        String token = SimpleTokenUtil.buildToken(params, CacheSetting.gen_secret);
        params.put("token", token);
        params.put("appId", "1");
        String returnValue = HttpUtils.submitPostData(params, "utf-8", this);
        Log.i("ccc", "getNewestAppVersion:" + returnValue);
        // 解析json
        JSONObject json_data;
        try {
            json_data = new JSONObject(returnValue);
            // The server fields are updated only when isSuccess is the string "true"; a parse
            // failure is logged and leaves them unchanged.
            if ("true".equals(json_data.optString("isSuccess"))) {
                JSONObject json_record = json_data.optJSONObject("record");
                serverVersion = json_record.optString("version");
                downloadpath = json_record.optString("pkg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

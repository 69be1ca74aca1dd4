package com.d.testapp.track;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.Map;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the permission check so the instance is assigned even when the setup below is
        // skipped.
        mInstance = this;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, onCreate ends here, so no AppsFlyer setup or tracking happens
        // for this process.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reading the device id needs the permission checked above, so this must stay after that
        // check.
        String imei = telephonyManager.getDeviceId();
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //Set Log Level
        AppsFlyerLib.getInstance().setDebugLog(true);

        // These callbacks only log; the conversion data passed to onInstallConversionDataLoaded is
        // discarded.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {
                Log.d("kchk", "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                Log.d("nxjj", "DEEP LINK WORKING");
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("abbxdnb", "error onAttributionFailure : " + s);
            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
        AppsFlyerLib.getInstance().setImeiData(imei);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        AppsFlyerLib.getInstance().setCustomerUserId("111");
        AppsFlyerProperties.getInstance().getString("AppUserId");

    }


}

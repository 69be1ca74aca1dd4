/*
 * Application subclass that, when the process starts, stores itself in a static field, gathers
 * device identifiers and configures the AppsFlyer SDK singleton. A conversion listener is built
 * and passed to init, the identifiers and a customer user id are handed to the SDK, and
 * startTracking is called last.
 */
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
    /**
     * Assigned in onCreate, before any SDK setup, so it is null until the Application has been
     * created.
     */
    private static MyApplication mInstance;
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE there is no IMEI, but the AppsFlyer setup and tracking below
        // still happen for this process.
        String imei = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Reading the device id needs the permission checked above, so this must stay inside
            // that check.
            imei = telephonyManager.getDeviceId();
        }
        // ANDROID_ID is read without any permission check, so it is available even when imei stays
        // null.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //Set Log Level
        AppsFlyerLib.getInstance().setDebugLog(true);

        // The SDK calls these callbacks after init. Conversion failures, app-open attribution and
        // attribution failures are logged under TAG.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG, "DEEP LINK WORKING");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // init runs first with the listener. The identifier and customer id setters follow, so
        // these values are set before startTracking begins tracking.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, getApplicationContext());
        // imei is still null here when READ_PHONE_STATE was not granted.
        AppsFlyerLib.getInstance().setImeiData(imei);
        AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        AppsFlyerLib.getInstance().setCustomerUserId("111");
        AppsFlyerLib.getInstance().startTracking(this);
        AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID);

    }


}

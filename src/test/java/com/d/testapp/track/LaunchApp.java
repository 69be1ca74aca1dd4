/*
 * Drives one start of the app under Robolectric from the command line. launch reads system
 * properties and, unless told otherwise, grants the phone-state permission with the given device
 * ids and runs the application's onCreate again. It then brings an activity to the foreground,
 * possibly through a link, pumps the main looper for about five seconds, and prints every captured
 * log line and the SDK's stored user id. MyApplicationTest reuses the static helpers in the same
 * order: grantAndRestart, then foreground, then idleFor.
 */
package com.d.testapp.track;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, which plays the phone: {@code mvn -q test -Dtest=LaunchApp}
 * with optional -Dimei=..., -DandroidId=..., -Dlink=..., -Dpermission=denied. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        // Robolectric has created MyApplication from the manifest and started it without the permission.
        Application app = RuntimeEnvironment.getApplication();
        // Any value other than exactly "denied", including no value at all, grants the permission;
        // the defaults apply when imei or androidId are not set.
        if (!"denied".equals(System.getProperty("permission"))) {
            grantAndRestart(app, System.getProperty("imei", "356938035643809"),
                    System.getProperty("androidId", "9774d56d682e549c"));
        }
        String link = System.getProperty("link");
        foreground(link == null ? null : Uri.parse(link));
        // Fifty rounds of a 100 ms sleep plus a looper idle give the app about five seconds for
        // background work and posted messages before the output is printed.
        for (int i = 0; i < 50; i++) {
            idleFor(100);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("AppUserId " + AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
    }

    /** The phone's part: grants READ_PHONE_STATE, sets the device's ids, then starts the app again. */
    static void grantAndRestart(Application app, String imei, String androidId) {
        // The permission and ids must be in place before onCreate runs again, because the first
        // onCreate already ran without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Runs onCreate a second time on the same Application instance instead of building a new
        // one.
        app.onCreate();
    }

    /** Brings a plain screen to the foreground, opened by the link when one is given. */
    static void foreground(Uri link) {
        // With no link, an empty Intent is used, so the activity starts as a plain launch.
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, link);
        Robolectric.buildActivity(Activity.class, intent).setup();
    }

    /**
     * Sleeps in real time so work on other threads can progress, then runs whatever the main
     * looper has queued.
     */
    static void idleFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the looper is still idled
            // afterwards.
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }
}

/*
 * Checks what the app logs and stores when it starts, with each test in a fresh sandbox from
 * NewProcessEachTest so the SDK's singletons start over. Each test uses LaunchApp's helpers to
 * grant or withhold the permission and open a screen. awaitLog then polls Robolectric's captured
 * log until a line with the wanted prefix appears. The launch payload is found by its "data: {"
 * prefix and checked by substring, not parsed.
 */
package com.d.testapp.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowLog;

@RunWith(MyApplicationTest.NewProcessEachTest.class)
public class MyApplicationTest {
    /**
     * Set when each test instance is created, so it is the Application of that test's own sandbox.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startWithPermissionSendsLaunchWithDeviceIdsAndUserId() {
        // These ids differ from LaunchApp's defaults, so the assertions prove the given values
        // reached the payload.
        LaunchApp.grantAndRestart(app, "490154203237518", "a148faa8d76b100a");
        LaunchApp.foreground(null);

        String data = awaitLog("data: {");
        assertTrue(data, data.contains("\"imei\":\"490154203237518\""));
        assertTrue(data, data.contains("\"android_id\":\"a148faa8d76b100a\""));
        // The user id must appear both in the sent payload and in the SDK's stored properties
        // below.
        assertTrue(data, data.contains("\"appUserId\":\"111\""));
        assertEquals("111", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void startWithoutPermissionSendsLaunchWithUserIdButNoImei() {
        // Without grantAndRestart, the app keeps the state from Robolectric's first start, where
        // the permission was never granted.
        LaunchApp.foreground(null);

        String data = awaitLog("data: {");
        assertTrue(data, data.contains("\"appUserId\":\"111\""));
        // Matches the key alone, so any imei field at all, even an empty one, fails the test.
        assertFalse(data, data.contains("\"imei\""));
    }

    @Test
    public void deepLinkLogsDeepLinkWorking() {
        LaunchApp.grantAndRestart(app, "356938035643809", "979b70e444b86aa5");
        LaunchApp.foreground(Uri.parse("myapp://open?campaign=winter"));

        // Exact equality, so any extra text in the matched line fails the test.
        assertEquals("DEEP LINK WORKING", awaitLog("DEEP LINK"));
    }

    /** Idles until the app logs a line that starts with the prefix, for 20 seconds at most. */
    private static String awaitLog(String prefix) {
        // 200 rounds of 100 ms make the 20-second limit. getLogs returns every line captured so
        // far, so each round rescans from the start and returns the first match found.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            LaunchApp.idleFor(100);
        }
        fail("no log line starting with " + prefix);
        // Never reached because fail throws; Java still requires a return statement here.
        return null;
    }

    /**
     * Each test is a new start of the app's process, in a sandbox of its own: the SDK's singletons
     * keep the first Application they were given and would miss the next test's screens.
     */
    public static class NewProcessEachTest extends RobolectricTestRunner {
        public NewProcessEachTest(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Robolectric reuses a sandbox for equal configurations, so adding the method's name as a
         * class not to acquire makes each test's configuration unique and forces a new sandbox.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Differs from the other tests' configurations only by a class name that no code has.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(method.getName()).build();
        }
    }
}

/*
 * Checks ShabiUtil's stored flags, trace ID, URL scheme parsing, device ID and density-based image
 * choice under Robolectric, with each test starting from fresh preferences.
 */
package melvoza.shabi.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShabiUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesUpdatedFlagHoldsFor24Hours() {
        // An unset updated flag reads as false.
        assertFalse(ShabiUtil.getIsResourcesUpdated(context));
        ShabiUtil.setIsResourcesUpdated(true, context);
        assertTrue(ShabiUtil.getIsResourcesUpdated(context));
        ShabiUtil.setIsResourcesUpdated(false, context);
        assertFalse(ShabiUtil.getIsResourcesUpdated(context));
        // The flag is stored as "value,timestamp" under this preferences file and key. A timestamp
        // 86400001 ms old, one millisecond past 24 hours, makes a stored true read as false.
        context.getSharedPreferences("shabisdk_preferences", Context.MODE_PRIVATE).edit()
                .putString("is_resources_updated",
                        "true," + (DateUtil.getCurrentUnixTime() - 86400001L))
                .commit();
        assertFalse(ShabiUtil.getIsResourcesUpdated(context));
    }

    @Test
    public void flagsAndTraceIdKeepWhatWasSet() {
        // A fresh install counts as the first time until the flag is cleared.
        assertTrue(ShabiUtil.isFirstTime(context));
        ShabiUtil.setIsFirstTime(false, context);
        assertFalse(ShabiUtil.isFirstTime(context));
        assertFalse(ShabiUtil.isResourcesAlreadyDeleted(context));
        ShabiUtil.setIsResourcesAlreadyDeleted(true, context);
        assertTrue(ShabiUtil.isResourcesAlreadyDeleted(context));
        // An unset trace ID reads as an empty string, not null.
        assertEquals("", ShabiUtil.getTraceId(context));
        ShabiUtil.saveTraceId(context, "trace1");
        assertEquals("trace1", ShabiUtil.getTraceId(context));
    }

    @Test
    public void urlSchemeGivesConnectionCodeAndScheme() {
        // The connection code is the shabiConnectionCode query value, and the scheme is the part
        // before "://".
        assertEquals("abc", ShabiUtil.getConnectionCode("myapp://open?shabiConnectionCode=abc"));
        assertEquals("myapp", ShabiUtil.getUrlSchemeName("myapp://open?shabiConnectionCode=abc"));
        // Without that parameter the result is null, not an empty string.
        assertNull(ShabiUtil.getConnectionCode("myapp://open?other=1"));
    }

    @Test
    public void deviceIdIsStableUpperCaseMd5() {
        String deviceId = ShabiUtil.getDeviceId(context);
        // The ID must be 32 uppercase hex digits, that is 128 bits, and the same on every call.
        assertTrue(deviceId, deviceId.matches("[0-9A-F]{32}"));
        assertEquals(deviceId, ShabiUtil.getDeviceId(context));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void imageByDensityStepsDownFromTheScreensDensity() throws Exception {
        // At xhdpi the 2x key is chosen when present, not the larger 3x key.
        assertEquals("res2xUrl", ShabiUtil.getImageByDensity(context,
                new JSONObject("{\"res1xUrl\":\"a\",\"res2xUrl\":\"b\",\"res3xUrl\":\"c\"}")));
        // With res2xUrl absent and res15xUrl empty, the choice steps down to res1xUrl rather than
        // up to res3xUrl, so an empty URL counts as missing.
        assertEquals("res1xUrl", ShabiUtil.getImageByDensity(context,
                new JSONObject("{\"res1xUrl\":\"a\",\"res15xUrl\":\"\",\"res3xUrl\":\"c\"}")));
    }
}

/*
 * Checks what the app does at start-up and what it stores, under Robolectric on GameTestBase.
 * Analytics should only pre-initialise until both the agreement and permission flags are stored.
 * The remote ad config fetch should retry and then apply the channel's entry, and initEcpmConfig
 * should fall back from its argument to the saved copy and then to the bundled asset. The tests
 * also cover the device-maker check and the StoreInfo flags and counters. Some tests clear the
 * ControlHelper singleton by reflection so that initEcpmConfig runs on a fresh instance.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ess.game.GameTestBase;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.SPUtils;
import com.ss.fire.utils.StoreInfo;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class AppStartTest extends GameTestBase {
    /**
     * Remote config with ss 4 and a tn_auto entry for each channel. For channel official the tests
     * expect the official entry to apply (cd 60, prob 30, ads [4,1]) and ss to come back as
     * StoreInfo.getAad().
     */
    private static final String CONFIG = "{\"ss\":4,\"tn_auto\":{\"default\":{\"cd\":120,\"prob\":50,\"ads\":[1,3]},"
            + "\"official\":{\"cd\":60,\"prob\":30,\"ads\":[4,1]},\"other\":{\"cd\":5,\"prob\":5,\"ads\":[2,2]}}}";

    @Test
    public void onCreateStartsStatisticsAndAnalyticsOnlyWhenStored() {
        // Created from the manifest with nothing stored: analytics pre-initialised only.
        assertTrue(UMConfigure.preInitialized);
        // No agreement or permission flag is stored yet, so full init has not run and the
        // installed time still reads -1.
        assertFalse(UMConfigure.initialized);
        assertEquals("official", UMConfigure.channel);
        assertEquals(-1, StoreInfo.getInstalledTime());

        StoreInfo.userAgree();
        StoreInfo.setPermissionCompleted(app, true);
        // Both flags are stored before onCreate runs again; only then is full init expected, with
        // a phone device type and an installed time above zero.
        app.onCreate();
        assertTrue(UMConfigure.initialized);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertTrue(StoreInfo.getInstalledTime() > 0);
    }

    @Test
    public void fetchRetriesUntilSuccessAndAppliesTheChannelEntry() throws Exception {
        // try-with-resources shuts the server down, and the finally block clears the URL property
        // so later tests do not reach this server.
        try (MockWebServer server = new MockWebServer()) {
            // The fetch gets a 500, then a 404, then the body, so the third request is the first
            // success; the count check at the end proves the retries stop there.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.enqueue(new MockResponse().setBody(CONFIG));
            server.start();
            // StartAdTask's requests reach this server through the ecpm.cloud.url property.
            System.setProperty("ecpm.cloud.url", server.url("/").toString());
            // Cleared first so the assert below can only pass if this run set it.
            SmoSdkApplication.ecpmSuccess = false;
            SmoSdkApplication.StartAdTask();
            // The loop moves the main looper's clock 100 ms at a time and sleeps 20 ms per round
            // for work off the main thread. It gives up after 200 rounds, or 20 s of looper time,
            // if fewer than 3 requests have come in.
            for (int i = 0; i < 200 && server.getRequestCount() < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // takeRequest gives the first recorded request; its path is built from the package id.
            assertEquals("/e_com.ess.game.json", server.takeRequest().getPath());
            // The body may be applied after the third request is counted, so this waits up to 100
            // × 20 ms for cd to reach 60.
            for (int i = 0; i < 100 && ControlHelper.getInstance().getAutoShowAdCD() != 60; i++) {
                Thread.sleep(20);
            }
            assertTrue(SmoSdkApplication.ecpmSuccess);
            assertEquals(4, StoreInfo.getAad());
            assertEquals(60, ControlHelper.getInstance().getAutoShowAdCD());
            assertEquals(Arrays.asList(4, 1), ControlHelper.getInstance().getAutoShowAdConfig().ads);
            // No more requests once one succeeded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Ten more seconds of looper time must bring no fourth request.
            assertEquals(3, server.getRequestCount());
        } finally {
            System.clearProperty("ecpm.cloud.url");
        }
    }

    @Test
    public void initEcpmConfigFallsBackToCacheThenAsset() {
        ControlHelper helper = ControlHelper.getInstance();
        // A non-empty argument is applied and also saved under key_ecpm_config, which the next
        // step reads back.
        assertTrue(helper.initEcpmConfig(app, "official", CONFIG));
        assertEquals(CONFIG, SPUtils.getinstance().getString("key_ecpm_config"));

        // aad is zeroed and the instance dropped so that the values checked next can only come
        // from the saved copy.
        StoreInfo.saveAad(0);
        ReflectionHelpers.setStaticField(ControlHelper.class, "instance", null);
        // An empty argument falls back to the saved config: aad is 4 again and cd is 60.
        assertTrue(ControlHelper.getInstance().initEcpmConfig(app, "official", ""));
        assertEquals(4, StoreInfo.getAad());
        assertEquals(60, ControlHelper.getInstance().getAutoShowAdCD());

        // No cache: the bundled asset, which has only the default entry.
        SPUtils.getinstance().putStringApply("key_ecpm_config", "");
        ReflectionHelpers.setStaticField(ControlHelper.class, "instance", null);
        // With the saved copy emptied as well, a null argument reaches the asset; its default
        // entry gives cd 180 and ads [1,1].
        assertTrue(ControlHelper.getInstance().initEcpmConfig(app, "official", null));
        assertEquals(180, ControlHelper.getInstance().getAutoShowAdCD());
        assertEquals(Arrays.asList(1, 1), ControlHelper.getInstance().getAutoShowAdConfig().ads);
    }

    @Test
    public void autoShowAdConfigNeedsTwoRemoteAds() {
        ControlHelper helper = ControlHelper.getInstance();
        // The official entry lists only one ad.
        helper.initEcpmConfig(app, "official", "{\"tn_auto\":{\"default\":{\"cd\":120,\"prob\":50,\"ads\":[1,3]},"
                + "\"official\":{\"cd\":60,\"prob\":30,\"ads\":[4]}}}");
        assertEquals(60, helper.getAutoShowAdCD());
        assertEquals(30, helper.getAutoShowAdProb());
        // The channel's cd, prob and ad list still apply: 60, 30 and [4].
        assertEquals(Arrays.asList(4), helper.getAutoShowAdList());
        // The auto-show config needs two ads, so it falls back to the default entry's [1,3].
        assertEquals(Arrays.asList(1, 3), helper.getAutoShowAdConfig().ads);
        // Preloading follows that config's ads [1,3], not the list [4]. Type 3 is native (AdsTest
        // maps 1..4 to interstitial, video, native, reward), so native preloads and reward does
        // not.
        assertTrue(helper.isPreloadAd(ControlHelper.AdPreloadType.NATIVE));
        assertFalse(helper.isPreloadAd(ControlHelper.AdPreloadType.REWARD));
    }

    @Test
    public void isVivoMobileMatchesBbkAnywhereAndVivoFirst() {
        // The table expects the second maker token to match anywhere in the string and the first
        // only at the start but in any case, so "not vivo" fails. Empty and null makers give
        // false.
        String[] makers = {"vivo", "VIVO X", "my BBK", "not vivo", "", null};
        boolean[] expected = {true, true, true, false, false, false};
        for (int i = 0; i < makers.length; i++) {
            ShadowBuild.setManufacturer(makers[i]);
            // makers[i] is the assert message, so a failure names the maker; ShadowBuild sets
            // Build.MANUFACTURER for this test.
            assertEquals(makers[i], expected[i], SmoSdkApplication.isVivoMobile());
        }
    }

    @Test
    public void storeInfoFlagsAndCounters() {
        assertTrue(StoreInfo.IsAdEnable());
        // Ads start enabled, and SetAdEnable turns the flag off.
        StoreInfo.SetAdEnable();
        assertFalse(StoreInfo.IsAdEnable());

        // saveTotalEcpm returns the running total: 120, then 120 + 30 = 150.
        assertEquals(120, StoreInfo.saveTotalEcpm(120));
        assertEquals(150, StoreInfo.saveTotalEcpm(30));
        // getAndIncrementPopTime returns the value from before the increment (0, then 1), leaving
        // 2 as the current count.
        assertEquals(0, StoreInfo.getAndIncrementPopTime());
        assertEquals(1, StoreInfo.getAndIncrementPopTime());
        assertEquals(2, StoreInfo.getCurrentPopTime());

        boolean[] allowed = new boolean[9];
        // Before each call, i refusals have been counted, and setRefusePermissionCount returns
        // that i. A request is allowed only at counts 0, 4 and 8, which is every fourth.
        for (int i = 0; i < 9; i++) {
            allowed[i] = StoreInfo.isCanRequestPermission();
            assertEquals(i, StoreInfo.setRefusePermissionCount());
        }
        assertEquals("[true, false, false, false, true, false, false, false, true]", Arrays.toString(allowed));

        assertTrue(StoreInfo.isCanRequestPermissionForTime());
        StoreInfo.savePermissionRefuseTime();
        assertFalse(StoreInfo.isCanRequestPermissionForTime());
        // Saving a refusal time blocks requests; moving it 31 minutes back allows them again, so
        // the wait is shorter than 31 minutes.
        SPUtils.getinstance().putLongApply("sp_key_permission_refuse_time", System.currentTimeMillis() - 31 * 60 * 1000);
        assertTrue(StoreInfo.isCanRequestPermissionForTime());

        assertFalse(StoreInfo.isPermissionCompleted(app));
        StoreInfo.setPermissionCompleted(app, true);
        assertTrue(StoreInfo.isPermissionCompleted(app));
        assertTrue(StoreInfo.GetIsFirstLaunch(app));
        // SetLauchInfo records the launch, so GetIsFirstLaunch turns false.
        StoreInfo.SetLauchInfo(app);
        assertFalse(StoreInfo.GetIsFirstLaunch(app));
    }
}

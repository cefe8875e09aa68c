/*
 * Robolectric tests that turn device readings and operator targeting into a banner's keywords.
 * Each test sets shadow state (battery broadcast, audio, connectivity, storage stats, network
 * operator), builds a BannerManager and reads the keywords from the MoPubView inside the loaded
 * frame. targetingPosted scans the server's request log for a post to the targeting host.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.fentavik.seamless.adserver.AdServer;
import com.fentavik.seamless.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TargetingKeywordsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Serving.inventory("targeting");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Marks a network of the given type and subtype as the active one, both connected and
     * available.
     */
    private void connect(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits for either callback but reads keywords only from a loaded banner: a FrameLayout whose
     * first child is the MoPubView.
     */
    private String bannerKeywords(String entity) throws Exception {
        final BannerManagerTest.Events events = new BannerManagerTest.Events();
        new BannerManager.Builder(activity, BannerManager.BANNER).entity(entity).listener(events).build();
        Serving.until(() -> events.loaded != null || events.failed != null);
        return ((MoPubView) ((FrameLayout) events.loaded).getChildAt(0)).getKeywords();
    }

    /**
     * AdServer.requests() lists only the requests since the last start, so restarting the server
     * resets what this method can find.
     */
    private boolean targetingPosted() {
        for (AdServer.Request request : AdServer.requests()) {
            if (request.host.equals("targeting.example")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deviceReadingsBecomeTheBannersKeywords() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 35).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        // A sticky broadcast stays readable after it is sent. A level of 35 on a scale of 100 is
        // 35 percent, above 20, so btrypcgt_20 is 1; the AC plug sets powercable.
        activity.sendStickyBroadcast(battery);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // 4 GiB of 4096-byte blocks, half of them free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 524288, 524288);

        // The whole string is compared, so both the order of the keywords and the values 0 and 1
        // matter. For storage, half free is 50 percent, not above 60, so strgfreepcgt_60 is 0.
        assertEquals("btrypcgt_20:1,powercable:1,headphone:1,sound_silent:1,connection_type:wifi,strgfreegt_1:1,strgfreepcgt_60:0",
                bannerKeywords("readings"));
    }

    @Test
    public void operatorTargetsArePostedOnlyForAWhitelistedUrl() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The expected isp keyword repeats this operator string unchanged.
        shadowOf(telephony).setNetworkOperator("28601");
        // A UMTS subtype on a mobile network is expected to give both 3g and cellulardata.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);

        // The age keyword comes from the targeting post's answer, and the check below confirms
        // that the post was made.
        assertEquals("isp:28601,connection_type:3g,connection_type:cellulardata,age_25_34", bannerKeywords("whitelisted"));
        assertTrue(targetingPosted());

        // Restarting the server clears the request log, so the check below sees only what the
        // "unlisted" build sent: no post, hence no isp or age keyword.
        Serving.inventory("targeting");
        assertEquals("connection_type:3g,connection_type:cellulardata", bannerKeywords("unlisted"));
        assertTrue(!targetingPosted());
    }
}

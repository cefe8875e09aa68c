/*
 * Checks the instream calls against a canned ad server under Robolectric. Each call gets a
 * capturing listener, and the test moves on only once that listener has received a non-null
 * attachment. Assertions then read the parsed result, or AdServer's log of requests, which
 * lastRequest takes from the end. Before each test, the shared app token is set so that requests
 * can be checked for it.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fentavik.seamless.adserver.AdServer;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdUtils;
import com.fentavik.seamless.instream.core.InstreamAdsManager;
import com.fentavik.seamless.model.PlayerSource;
import com.fentavik.seamless.util.WhiteListUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdServerCallsTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The token is set before the activity is built, so every request in the test carries it.
        SeamlessConfig.sharedInstance().setAppToken("app-token-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Keeps only the attachment and ignores the status. A null attachment never ends a
     * Serving.until wait.
     */
    private static <E> OnJobDoneListener<E> into(final AtomicReference<E> reply) {
        return new OnJobDoneListener<E>() {
            @Override
            public void onJobDone(int status, E attachment) {
                reply.set(attachment);
            }
        };
    }

    /**
     * Takes the most recent entry of AdServer's request log, and throws if nothing has been
     * requested yet.
     */
    private static AdServer.Request lastRequest() {
        return AdServer.requests().get(AdServer.requests().size() - 1);
    }

    @Test
    public void videoManifestBecomesThePlayerSource() throws Exception {
        Serving.inventory("video");
        final AtomicReference<PlayerSource> source = new AtomicReference<>();
        // Asking for the "pre-roll" position is expected to send the position parameter "ante", as
        // the last assertion checks.
        InstreamAdUtils.newInstance().fetchLiveRailAdsAsynch(into(source), "pre-roll", activity);
        Serving.until(() -> source.get() != null);

        PlayerSource playerSource = source.get();
        assertEquals("https://video.example/pre-roll.xml", playerSource.getUrl());
        assertEquals(5, playerSource.getDefaultSkip());
        assertEquals("publisher-7", playerSource.getPublisherID());
        assertEquals(2, playerSource.getTargetList().size());
        assertEquals("genre_drama", playerSource.getTargetList().get(1).getValue());
        assertEquals(1, playerSource.getAccessories().size());
        assertEquals("fallback-unit", playerSource.getFallbackInterstitial());
        assertEquals("mopub", playerSource.getFbIntSource());
        // Parsing the manifest also replaces the shared whitelist, so this state persists after
        // the test ends.
        assertEquals(Arrays.asList("https://targeting.example"), WhiteListUtil.sharedInstance().getWhiteList());
        assertEquals("app-token-1", lastRequest().parameters.get("app_token"));
        assertEquals("ante", lastRequest().parameters.get("position"));
    }

    @Test
    public void aFetchFromTheCallbackRequestsAgainAndASourceWithoutSkipLoads() throws Exception {
        Serving.inventory("video");
        final InstreamAdUtils utilities = InstreamAdUtils.newInstance();
        final AtomicReference<PlayerSource> retried = new AtomicReference<>();
        utilities.fetchLiveRailAdsAsynch(new OnJobDoneListener<PlayerSource>() {
            @Override
            public void onJobDone(int status, PlayerSource nothingServed) {
                utilities.fetchLiveRailAdsAsynch(into(retried), "no-skip", activity);
            }
        }, "unserved", activity);
        Serving.until(() -> retried.get() != null);
        assertEquals("https://video.example/no-skip.xml", retried.get().getUrl());
        assertEquals(0, retried.get().getDefaultSkip());
    }

    @Test
    public void surveyAndCollectedDataComeBackInTheServersReply() throws Exception {
        Serving.inventory("video");
        final AtomicReference<Object> reply = new AtomicReference<>();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        InstreamAdsManager.postOnSurvey(into(reply), activity, RequestBody.create(json, "{\"answer\":\"yes\"}"));
        Serving.until(() -> reply.get() != null);
        // The server sends the posted body back under data.received, so the posted answer can be
        // read from the reply.
        assertEquals("yes", new JSONObject((String) reply.get()).getJSONObject("data").getJSONObject("received").getString("answer"));
        assertEquals("app-token-1", lastRequest().parameters.get("app_token"));

        // The reference is cleared so the next wait cannot be satisfied by the survey reply.
        reply.set(null);
        InstreamAdsManager.postOnDataCollected(into(reply), activity, RequestBody.create(json, "{\"battery\":35}"));
        Serving.until(() -> reply.get() != null);
        assertEquals(35, new JSONObject((String) reply.get()).getJSONObject("data").getJSONObject("received").getInt("battery"));
    }

    @Test
    public void dataCheckReportsTheInventorysFlag() throws Exception {
        final AtomicReference<Object> check = new AtomicReference<>();
        Serving.inventory("video");
        InstreamAdsManager.fetchDataCheckTimer(into(check), activity);
        Serving.until(() -> check.get() != null);
        // The "video" inventory sets the data-check flag, and the "targeting" inventory below
        // leaves it false.
        assertEquals(true, check.get());

        // Cleared again before switching inventory, for the same reason as above.
        check.set(null);
        Serving.inventory("targeting");
        InstreamAdsManager.fetchDataCheckTimer(into(check), activity);
        Serving.until(() -> check.get() != null);
        assertEquals(false, check.get());
    }
}

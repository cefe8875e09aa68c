/*
 * Runs the manifest request behind InstreamAdsManager.onActivityCreate and checks the models that
 * come back. Each fetch builds a new activity and waits until the listener has a list, and an
 * entity the inventory does not know gives an empty list.
 */
package com.fentavik.seamless;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fentavik.seamless.adserver.AdServer;
import com.fentavik.seamless.instream.backbone.OnJobDoneListener;
import com.fentavik.seamless.instream.core.InstreamAdModel;
import com.fentavik.seamless.instream.core.InstreamAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdServerManifestTest {

    /**
     * Fixed arguments: type "banner", size "320x50", category "news", and false for the boolean
     * flag. Only the entity token varies.
     */
    private List<InstreamAdModel> fetch(String token) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<List<InstreamAdModel>> models = new AtomicReference<>();
        InstreamAdsManager.onActivityCreate(token, "banner", "320x50", false, new OnJobDoneListener<List<InstreamAdModel>>() {
            @Override
            public void onJobDone(int status, List<InstreamAdModel> result) {
                models.set(result);
            }
        }, "news", activity);
        Serving.until(() -> models.get() != null);
        return models.get();
    }

    @Test
    public void manifestRequestComesBackAsTheInventorysModels() throws Exception {
        Serving.inventory("banner");
        SeamlessConfig.sharedInstance().setAppToken("app-token-2");
        List<InstreamAdModel> models = fetch("home");
        // Checks the first logged request, which is the manifest call made by the fetch above.
        assertEquals("app-token-2", AdServer.requests().get(0).parameters.get("app_token"));
        assertEquals(1, models.size());
        assertEquals("mopub", models.get(0).getSource());
        assertEquals(InstreamAdModel.ADTYPE.MMA, models.get(0).getType());
        assertEquals("mopub-banner", models.get(0).getAdUnitId());
        // The "320x50" size is expected to come through as a model height of 50.
        assertEquals(50, models.get(0).getSize().getHeight());

        // An unknown entity still calls back, with an empty list rather than null.
        assertEquals(0, fetch("nowhere").size());
    }
}

/*
 * Covers the AdsView factory methods against a LocalServer: interstitial, feed render, feed native
 * list and banner ads are built for an activity and position id, loaded, and followed through
 * their listeners. recorder makes a dynamic proxy for any listener interface that logs only method
 * names into events, so one list follows callbacks from several ad types. waitFor polls that list
 * while running main looper work. The download test wires APPDownloadService by hand and checks
 * that starting a new download clears the stored apk path until that download ends.
 */
package com.cynetor.ad.vo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynetor.ad.BannerAd;
import com.cynetor.ad.FeedNativeListAd;
import com.cynetor.ad.FeedRenderAd;
import com.cynetor.ad.InterstitialAd;
import com.cynetor.ad.listener.AdBannerListener;
import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.listener.AppDownloadListener;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.models.Meta_Group;
import com.cynetor.ad.service.APPDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {
    /**
     * Copy-on-write because callbacks may add while the test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every call on the proxy is logged by method name, its arguments are ignored and it
        // returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        });
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 s, idling the main looper between checks; a failure
        // prints every event seen.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    @Test
    public void otherFactoriesGiveWorkingAds() throws Exception {
        LocalServer server = new LocalServer();
        AdManager.setServerUrl(server.start());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The interstitial reports receiving on load and exposure on show with its dialog showing,
        // and destroy produces the closed callback.
        InterstitialAd interstitial = AdsView.initInterstitial(activity, 1001);
        interstitial.setAdListener(recorder(AdBannerListener.class));
        interstitial.loadAd();
        waitFor(() -> events.contains("onAdReceive"));
        interstitial.showAd();
        waitFor(() -> events.contains("onAdExposure"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        interstitial.destroy();
        waitFor(() -> events.contains("onAdClosed"));

        FeedRenderAd render = AdsView.initFeedRender(activity, 1002);
        render.setAdListener(recorder(AdFeedNativeListener.class));
        render.loadAd();
        waitFor(() -> events.contains("onRenderSuccess"));
        assertTrue(render.getAdView() != null);

        // A mutable list with one item, which the adapter counts, so the ad has a place to be
        // inserted.
        List<Object> items = new ArrayList<>(List.of("item"));
        List<Integer> inserted = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return new RecyclerView.ViewHolder(new View(activity)) { }; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return items.size(); }
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Records the start index of each insertion the ad announces.
            public void onItemRangeInserted(int start, int count) { inserted.add(start); }
        });
        FeedNativeListAd list = AdsView.initFeedNativeList(activity, 1001, items, adapter);
        list.loadAd();
        // The loaded Meta_Group is inserted into items and announced to the adapter; with one item
        // present it lands at index 1.
        waitFor(() -> inserted.contains(1));
        assertTrue(items.get(1) instanceof Meta_Group);
        server.stop();
    }

    @Test
    public void downloadClickReportsStartAndForgetsTheLastApk() throws Exception {
        LocalServer server = new LocalServer();
        AdManager.setServerUrl(server.start());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceController<APPDownloadService> service = Robolectric.buildService(APPDownloadService.class).create();
        // The binder is registered so that the banner's bindService reaches this hand-made
        // service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, APPDownloadService.class), service.get().onBind(null));
        // the installer's FileProvider caches its roots statically, here from another test's files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerAd banner = AdsView.initBanner(activity, container, 1002, false);
        banner.setAdListener(recorder(AdBannerListener.class));
        banner.setDownloadListener(recorder(AppDownloadListener.class));
        banner.showAd();
        waitFor(() -> events.contains("onAdExposure"));

        // Clicking the banner's first child starts the download service, whose intent is then run
        // with start id 1.
        container.getChildAt(0).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
        waitFor(() -> events.contains("onDownloadFinished")
                && server.hits.stream().anyMatch(hit -> hit.startsWith("/track/event?type=1000&pos=1002")));
        // Download active is reported only once for the download.
        assertEquals(1, events.stream().filter("onDownloadActive"::equals).count());
        assertNotNull(APPDownloadService.getApkPath());
        // a new download: until it ends there is no apk to install
        service.withIntent(started).startCommand(0, 2);
        assertNull(APPDownloadService.getApkPath());
        waitFor(() -> APPDownloadService.getApkPath() != null);
        server.stop();
    }
}

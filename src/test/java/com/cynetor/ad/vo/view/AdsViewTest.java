package com.cynetor.ad.vo.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.ad.FeedNativeListAd;
import com.cynetor.ad.FeedRenderAd;
import com.cynetor.ad.InterstitialAd;
import com.cynetor.ad.listener.AdBannerListener;
import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.managers.AdManager;
import com.cynetor.ad.models.Meta_Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        });
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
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

        InterstitialAd interstitial = AdsView.initInterstitial(activity, 1001);
        interstitial.setAdListener(recorder(AdBannerListener.class));
        interstitial.loadAd();
        waitFor(() -> events.contains("onAdReceiv"));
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

        List<Object> items = new ArrayList<>(List.of("item"));
        List<Integer> inserted = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return new RecyclerView.ViewHolder(new View(activity)) { }; }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return items.size(); }
        };
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.add(start); }
        });
        FeedNativeListAd list = AdsView.initFeedNativeList(activity, 1001, items, adapter);
        list.loadAd();
        waitFor(() -> inserted.contains(1));
        assertTrue(items.get(1) instanceof Meta_Group);
        server.stop();
    }
}

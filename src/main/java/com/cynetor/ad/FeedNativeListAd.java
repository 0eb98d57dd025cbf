package com.cynetor.ad;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cynetor.ad.listener.AdFeedNativeListener;
import com.cynetor.ad.models.Meta_Group;

import java.util.List;

/**
 * A feed ad for the app's list: loadAd fetches the ad and appends it (the Meta_Group) to the
 * list's data, telling the adapter of the inserted item, which it renders itself.
 */
public class FeedNativeListAd extends CynetorAd {
    private final List<Object> data;
    private final RecyclerView.Adapter adapter;
    private AdFeedNativeListener listener;

    @SuppressWarnings("unchecked")
    public FeedNativeListAd(Activity activity, int posid, List<?> data, RecyclerView.Adapter adapter) {
        super(activity, posid, "feedlist");
        this.data = (List<Object>) data;
        this.adapter = adapter;
    }

    public void setAdListener(AdFeedNativeListener listener) {
        this.listener = listener;
        adListener = listener;
    }

    public void loadAd() {
        if (!loading) {
            request();
        }
    }

    @Override
    void onReceived(Meta_Group ad) {
        data.add(ad);
        adapter.notifyItemInserted(data.size() - 1);
        if (listener != null) {
            listener.onAdLoad();
        }
    }
}

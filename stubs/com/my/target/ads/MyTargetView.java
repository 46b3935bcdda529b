// Stand-in for myTarget's banner view (com.my.target.ads.MyTargetView); the ad network SDK is not
// served. A slot id above 0 fills with a plain blue banner; it reports shown once on screen.
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.my.target.common.CustomParams;
import com.my.target.common.MainThread;

public class MyTargetView extends FrameLayout {
    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private MyTargetViewListener listener;
    private boolean loaded;

    public MyTargetView(Context context) {
        super(context);
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * The size is ignored in this stub; the SDK sizes the banner to it.
     */
    public void setAdSize(AdSize size) {
    }

    public void setRefreshAd(boolean refresh) {
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        MainThread.post(() -> {
            if (listener == null) return;
            if (slotId > 0) {
                loaded = true;
                setBackgroundColor(Color.rgb(40, 90, 200));
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad for slot " + slotId, this);
            }
        });
    }

    /**
     * The bid is ignored and the slot id decides, as in load.
     */
    public void loadFromBid(String bid) {
        load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onShow(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public enum AdSize {
        ADSIZE_320x50, ADSIZE_728x90, ADSIZE_300x250
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }
}

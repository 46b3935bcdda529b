package com.strict.mkenin.melletia;

import ads.bridge.AdManager;
import ads.bridge.AdPlacement;
import ads.bridge.AdType;
import ads.bridge.AdsSdk;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import config.AdsConfig;
import java.util.List;

/** Starts the game on Android: the ad SDK, the game's ads over its manager, and the game. */
public class AndroidLauncher extends AndroidApplication {
    /** The app's myTarget slots, one for each ad type the game shows. */
    static final List<AdPlacement> PLACEMENTS = List.of(
            new AdPlacement("myTarget", AdType.Rewarded, "1"),
            new AdPlacement("myTarget", AdType.Interstitial, "2"),
            new AdPlacement("myTarget", AdType.Banner, "3"));

    AdsService ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager manager = AdsSdk.initialize(this, new AdsConfig.Settings(), PLACEMENTS).getManager();
        FrameLayout layout = new FrameLayout(this);
        ads = new AndroidAdsService(this, manager, layout);
        layout.addView(initializeForView(new MelleTiaGame(ads, new UnpaidPurchaseManager()),
                new AndroidApplicationConfiguration()));
        setContentView(layout);
    }
}

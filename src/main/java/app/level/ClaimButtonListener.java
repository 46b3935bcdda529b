package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.strict.mkenin.melletia.AdsService;

import app.game.TouchInputHandler;
import melletia.ui.SkinUnlockDialog;

/**
 * "Claim" on the skin reward panel: after a rewarded video the rating grows by skinId * 100 (the
 * number the panel shows); the panel closes and the level's touch input comes back.
 */
public class ClaimButtonListener extends ClickListener {
    final LevelScreen screen;
    final SkinUnlockDialog panel;
    final int skinId;

    public ClaimButtonListener(LevelScreen screen, SkinUnlockDialog panel, int skinId) {
        this.screen = screen;
        this.panel = panel;
        this.skinId = skinId;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.game.showRewardedAd(new AdsService.RewardCallback() {
            @Override
            public void onReward(String type, int amount) {
                reward();
                screen.game.saveAllSettings();
            }
        });
        panel.remove();
        screen.skinPanelOpen = false;
        Gdx.input.setInputProcessor(new TouchInputHandler(screen.camera));
    }

    void reward() {
        screen.game.rating += skinId * 100;
    }
}

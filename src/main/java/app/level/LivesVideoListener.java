package app.level;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click on the lives offer (the HealthTimerWidget that LevelScreen.showLivesOffer opens): plays a
 * rewarded video; the screen's LivesRewardListener grants the lives when it is watched.
 */
public class LivesVideoListener extends ClickListener {
    private final LevelScreen screen;

    public LivesVideoListener(LevelScreen screen, int lives) {
        this.screen = screen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        screen.game.pauseMusic();
        screen.game.hideBannerAds();
        screen.game.showRewardedAdById("reward");
    }
}

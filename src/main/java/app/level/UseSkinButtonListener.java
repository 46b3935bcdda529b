package app.level;

import melletia.ui.SkinUnlockDialog;

/**
 * "Use skin" on the skin reward panel: like claim, and the won skin becomes the ball's skin.
 */
public class UseSkinButtonListener extends ClaimButtonListener {

    public UseSkinButtonListener(LevelScreen screen, SkinUnlockDialog panel, int skinId) {
        super(screen, panel, skinId);
    }

    @Override
    void reward() {
        super.reward();
        screen.game.skin = skinId;
    }
}

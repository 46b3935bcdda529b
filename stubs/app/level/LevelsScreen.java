// TEMPORARY placeholder: deleted when app/level/LevelsScreen.java compiles (it waits for MovingSprite)
package app.level;

import app.game.GameScreenStack;

public class LevelsScreen extends BaseScreen {
    public LevelsScreen(GameScreenStack screens) {
        super(screens);
    }
}

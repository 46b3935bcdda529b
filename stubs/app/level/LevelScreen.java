// TEMPORARY placeholder: deleted when the LevelScreen merge compiles
package app.level;

import app.game.GameScreenStack;

public class LevelScreen extends BaseScreen {
    public LevelScreen(GameScreenStack screenStack) {
        super(screenStack);
    }
}

package app.melletia.enemy;

public class GameRef {
    /**
     * Holds the AnimState given at construction; it is never replaced.
     */
    private AnimState game;

    public GameRef(AnimState game) {
        this.game = game;
    }

    public AnimState getGame() {
        return game;
    }
}

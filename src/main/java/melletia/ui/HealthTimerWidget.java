/*
 * A timer widget that shows a pulsing health icon with the number of lives drawn over it, on top
 * of the base countdown label. The base constructor calls layoutContent before this constructor's
 * body runs, so layoutContent must not rely on lives or valueLabel. It builds the icon from the
 * fifth 128-pixel frame in the first row of the "health" texture.
 */
package melletia.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import com.strict.mkenin.melletia.MelleTiaGame;

public class HealthTimerWidget extends TimerWidget {
    private TextActor valueLabel;
    private final int lives;
    private float iconSize;

    public HealthTimerWidget(MelleTiaGame game, Vector2 pos, float size,int _timeToLive,int _lives,ClickListener _listener) {
        super(game,pos,size,_timeToLive,_listener);

        lives = _lives;
        valueLabel = new TextActor(MelleTiaGame.senseiFont,""+_lives);
        valueLabel.setScale(0.85f);
        // Centred above the widget's centre by 15% of the size.
        valueLabel.setPosition(pos.x,pos.y+size*0.15f, Align.center);

    }

    @Override
    public void layoutContent(MelleTiaGame game, Vector2 pos, float size) {
        TextureRegion[][] spriteFrames = TextureRegion.split(MelleTiaGame.assetManager.getTexture("health"), 128, 128);

        iconSize = size*0.80f;
        image = new Image(spriteFrames[0][4]);
        image.setSize(iconSize,iconSize);
        image.setOrigin(Align.center);

        image.setPosition(pos.x, pos.y, Align.center);

        // Grows by 0.1 over 0.5 s and shrinks back by the same amount, repeated forever. The
        // actions advance only when the base update calls image.act.
        SequenceAction sequence = Actions.sequence();
        sequence.addAction(Actions.scaleBy(0.1f, 0.1f, 0.5f));
        sequence.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.5f));
        image.addAction(Actions.forever(sequence));
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
        valueLabel.draw(batch,1.0f);
    }


}

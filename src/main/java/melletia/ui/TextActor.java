/*
 * A scene2d Actor that draws one cached bitmap-font line through its own transform matrix, placed
 * by an anchor point and Align flags. The aligned setPosition turns the anchor into x and y. It
 * passes them to the two-argument setPosition, which rebuilds the matrix, and then sets bounds
 * around the text. setScale and setText rerun the alignment with the stored anchor, so the text
 * stays pinned to it. draw skips text whose anchor y lies outside -50 to 903. When a shader is
 * set, draw binds it with the fade uniforms for that label only.
 */
package melletia.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;

public class TextActor extends Actor {

    float textWidth;
    /**
     * Optional; when set, draw uses it and passes the three fade values as uniforms.
     */
    ShaderProgram shader;
    float upFade;
    float dwnFade;
    float lenFade;
    /**
     * Anchor given to the aligned setPosition, not the resulting x and y; draw tests drawY against
     * its visible range.
     */
    float drawX, drawY;
    int align;
    float textHeight;
    private Matrix4 transform = new Matrix4();
    /**
     * Identity matrix that draw sets back on the batch after drawing.
     */
    Matrix4 restoreTransform = new Matrix4();
    Color color;
    private BitmapFontCache label;

    public TextActor(final BitmapFont font, String text) {
        color = new Color(1, 1, 1, 1);
        label = new BitmapFontCache(font);
        label.setText(text, 0.0f, 0.0f);

        restoreTransform.idt();
    }

    @Override
    public void setColor(float red, float green, float blue, float alpha) {
        this.color.set(red, green, blue, alpha);
        label.setColors(red, green, blue, alpha);
        label.setColor(red, green, blue, alpha);
    }

    @Override
    public void setColor(Color c) {
        this.color.set(c);
        label.setColors(c);
        label.setColor(c);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        updateTransform();
    }

    @Override
    public void setPosition(float drawX, float drawY, int align) {
        this.drawX = drawX;
        this.drawY = drawY;
        this.align = align;
        textHeight = getTextHeight();
        textWidth = getTextWidth();
        float x = drawX;
        float y = drawY;

        // right and center shift by the whole or half width, bottom or a missing top by the whole or half height, along the rotated axes
        if ((align & Align.right) != 0) {
            Vector2 offset = new Vector2(-getScaleX(), 0);
            offset.rotateDeg(getRotation());
            x += offset.x * textWidth;
            y += offset.y * textWidth;
        } else if ((align & Align.center) != 0) {
            Vector2 offset = new Vector2(-getScaleX() * 0.5f, 0);
            offset.rotateDeg(getRotation());
            x += offset.x * textWidth;
            y += offset.y * textWidth;
        }
        if ((align & Align.bottom) != 0) {
            Vector2 offset = new Vector2(0, getScaleY());
            offset.rotateDeg(getRotation());
            x += offset.x * textHeight;
            y += offset.y * textHeight;
        } else if ((align & Align.top) == 0) {
            Vector2 offset = new Vector2(0, getScaleY() * 0.5f);
            offset.rotateDeg(getRotation());
            x += offset.x * textHeight;
            y += offset.y * textHeight;
        }
        setPosition(x, y);
        // Set after the matrix is built, so the matrix keeps y while getY then reports y minus the
        // text height. The box is the unscaled width by twice the height.
        setBounds(x, y - textHeight, textWidth, textHeight * 2.0f);
    }

    @Override
    public void setScale(float _scale) {
        super.setScale(_scale);
        // Reruns the alignment, so the scaled text stays on the same anchor.
        setPosition(drawX, drawY, align);
    }

    /**
     * Rotation and scale act about the actor's origin: translate to the position plus the origin,
     * rotate, scale, then move back by the origin.
     */
    void updateTransform() {
        transform.idt();
        transform.translate(getX() + getOriginX(), getY() + getOriginY(), 0.0f);
        transform.rotate(0.0f, 0.0f, 1.0f, getRotation());
        transform.scale(getScaleX(), getScaleY(), 1.0f);
        transform.translate(-getOriginX(), -getOriginY(), 0.0f);
    }

    public float getTextHeight() {
        return label.getLayouts().size == 0 ? 0 : label.getLayouts().get(0).height;
    }

    public float getTextWidth() {
        // Width of only the first glyph run of the first layout, or 0 when there is no layout.
        return label.getLayouts().size == 0 ? 0 : label.getLayouts().get(0).runs.get(0).width;
    }

    public void setText(String text) {
        label.setText(text, 0.0f, 0.0f);
        // The new layout is coloured again from the stored colour before it is re-aligned.
        this.setColor(color);
        this.setPosition(drawX, drawY, align);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (shader != null) {
            // The same range test guards both branches; text anchored outside it is not drawn.
            if (this.drawY < -50.0f || this.drawY > 903f)
                return;
            batch.setTransformMatrix(transform);
            // The shader is bound only for this label, given the same matrix as the batch in
            // u_wrldTrans, and reset to the default afterwards.
            batch.setShader(shader);
            shader.setUniformMatrix("u_wrldTrans", transform);
            shader.setUniformf("u_upFade", upFade);
            shader.setUniformf("u_dwnFade", dwnFade);
            shader.setUniformf("u_lenFade", lenFade);
            label.draw(batch, parentAlpha);
            batch.setShader(null);
            batch.setTransformMatrix(restoreTransform);
        } else if ((this.drawY < -50.0f) || (this.drawY > 903f))
            return;
        else {
            batch.setTransformMatrix(transform);
            label.draw(batch, parentAlpha);
            batch.setTransformMatrix(restoreTransform);
        }
    }

}

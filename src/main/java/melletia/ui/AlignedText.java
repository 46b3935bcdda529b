/*
 * Draws one cached line of bitmap-font text at an anchor point placed with libGDX Align flags,
 * under its own translate, rotate and scale matrix. align turns the anchor and flags into a draw
 * origin, and applyTransform rebuilds the matrix from it. draw puts that matrix on the batch and
 * then sets an identity matrix back. Rotation and scale feed the offsets in align, so align must
 * run after setScale for a new scale to move the text. setText lays out the new string and re-runs
 * align with the stored anchor and flags.
 */
package melletia.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;

public class AlignedText {
    /**
     * Anchor last passed to align; setText uses it to re-align new text at the same place.
     */
    float anchorX, anchorY;
    /**
     * Origin after the alignment offsets; applyTransform translates to it.
     */
    float drawX, drawY;
    float textWidth, textHeight;
    float scale;
    int align;
    private Matrix4 transform = new Matrix4();
    /**
     * Identity matrix that draw sets back on the batch after drawing.
     */
    Matrix4 restoreTransform = new Matrix4();
    float rotation;
    BitmapFont font;
    private BitmapFontCache label;
    Color color;
    String text;

    public AlignedText(final BitmapFont font, String text) {
        rotation = 0f;
        color = new Color(1, 1, 1, 1);
        scale = 1.0f;
        this.font = font;
        label = new BitmapFontCache(font);
        // Laid out at 0,0, so all placement comes from the transform matrix.
        label.setText(text, 0.0f, 0.0f);

        restoreTransform.idt();

        this.text = text;
    }

    /**
     * The order matters: translate first, then rotate about z, then scale. Rotation and scale
     * therefore act around the draw origin rather than the world origin.
     */
    public void applyTransform() {
        transform.idt();
        transform.translate(this.drawX, this.drawY, 0f);
        transform.rotate(0.0f, 0.0f, 1.0f, getRotation());
        transform.scale(scale, scale, 1.0f);
    }


    float getRotation() {
        return this.rotation;
    }

    public float getTextHeight() {
        // Height of the first layout, or 0 when nothing is laid out.
        return label.getLayouts().size == 0 ? 0 : label.getLayouts().get(0).height;
    }

    public float getTextWidth() {
        // Width of only the first glyph run of the first layout, or 0 when there is no layout.
        return label.getLayouts().size == 0 ? 0 : label.getLayouts().get(0).runs.get(0).width;
    }

    public void draw(Batch batch) {

        draw(batch,1.0f);
    }

    public void draw(Batch batch, float parentAlpha) {
        batch.setTransformMatrix(transform);
        // Alpha above 1 is clamped to 1; lower values pass through unchanged.
        label.draw(batch, parentAlpha>1.0f?1.0f:parentAlpha);
        batch.setTransformMatrix(restoreTransform);

    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getScale() {
        return scale;
    }

    public void setColorRgba(float red, float green, float blue, float alpha) {
        this.color.set(red, green, blue, alpha);
        label.setColors(red, green, blue, alpha);
        label.setColor(red, green, blue, alpha);
    }

    public void setColor(Color c) {
        this.color.set(c);
        label.setColors(c);
        label.setColor(c);
    }

    /**
     * Example with scale 1, rotation 0, width 100, height 20, Align.center and anchor (200,300).
     * The center branch shifts x by -50. Neither bottom nor top is set, so y rises by 10, and the
     * draw origin becomes (150,310).
     */
    public void align(float drawX, float drawY, int align) {
        this.anchorX = drawX;
        this.anchorY = drawY;
        this.align = align;
        textHeight = getTextHeight();
        textWidth = getTextWidth();

        // right and center shift by the whole or half width, bottom or a missing top by the whole or half height, along the rotated axes
        if ((align & Align.right) != 0) {
            Vector2 offset = new Vector2(-scale, 0);
            offset.rotateDeg(getRotation());
            drawX += offset.x * textWidth;
            drawY += offset.y * textWidth;
        } else if ((align & Align.center) != 0) {
            Vector2 offset = new Vector2(-scale * 0.5f, 0);
            offset.rotateDeg(getRotation());
            drawX += offset.x * textWidth;
            drawY += offset.y * textWidth;
        }
        // With neither bottom nor top the text is centred vertically, shifted by half its height.
        if ((align & Align.bottom) != 0) {
            Vector2 offset = new Vector2(0, +scale);
            offset.rotateDeg(getRotation());
            drawX += offset.x * textHeight;
            drawY += offset.y * textHeight;
        } else if ((align & Align.top) == 0) {
            Vector2 offset = new Vector2(0, +scale * 0.5f);
            offset.rotateDeg(getRotation());
            drawX += offset.x * textHeight;
            drawY += offset.y * textHeight;
        }
        this.drawX = drawX;
        this.drawY = drawY;
        this.applyTransform();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        this.applyTransform();
    }


    /**
     * Only stores the value. The offsets use it at the next align, and the matrix picks it up at
     * the next align or setRotation.
     */
    public void setScale(float _scale) {
        scale = _scale;
    }

    /**
     * The new layout is coloured again from the stored colour. It is then re-aligned, so the
     * offsets use the new text's size.
     */
    public void setText(String text) {
        label.setText(text, 0.0f, 0.0f);
        this.setColor(color);
        this.align(anchorX, anchorY, align);
        this.text = text;
    }

}

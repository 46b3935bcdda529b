package melletia.ui;

import com.badlogic.gdx.math.Matrix4;

/**
 * Draws a label through its own transform, positioned by an anchor, alignment bits, rotation and
 * scale.
 */
public class AlignedText {
    float anchorX, anchorY;
    float drawX, drawY;
    float textWidth, textHeight;
    float scale;
    int align;
    private Matrix4 transform = new Matrix4();
    Matrix4 restoreTransform = new Matrix4();
    float rotation;
    d1.b_2 font;
    private d1.c_2 label;
    c1.b_2 color;
    String text;

    public AlignedText(final d1.b_2 font, String text) {
        rotation = 0f;
        color = new c1.b_2(1, 1, 1, 1);
        scale = 1.0f;
        this.font = font;
        label = new d1.c_2(font);
        label.r(text, 0.0f, 0.0f);

        // Kept as the matrix put back on the batch after drawing, so later draws are not affected
        // by this text's transform.
        restoreTransform.b();

        this.text = text;
    }

    public void applyTransform() {
        transform.b();
        transform.q(this.drawX, this.drawY, 0f);
        // Order matters: translate, then rotate about the z axis, then scale, so scaling and
        // rotation happen around the draw point.
        transform.f(0.0f, 0.0f, 1.0f, getRotation());
        transform.h(scale, scale, 1.0f);
    }


    float getRotation() {
        return this.rotation;
    }

    public float getTextHeight() {
        return ((d1.d_2) label.j().get(0)).c;
    }

    public float getTextWidth() {
        // The width comes from the first line's first run; an empty line gives 0.
        return ((d1.d_2) label.j().get(0)).a.c == 0 ? 0 : ((d1.d_2) label.j().get(0)).a.get(0).e;
    }

    public void draw(d1.a_2 batch) {

        draw(batch,1.0f);
    }

    public void draw(d1.a_2 batch, float parentAlpha) {
        batch.u(transform);
        // Alpha above 1 is clamped to 1.
        label.h(batch, parentAlpha>1.0f?1.0f:parentAlpha);
        batch.u(restoreTransform);

    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getScale() {
        return scale;
    }

    public void setColorRgba(float red, float green, float blue, float alpha) {
        this.color.e(red, green, blue, alpha);
        label.p(red, green, blue, alpha);
        label.m(red, green, blue, alpha);
    }

    public void setColor(c1.b_2 c) {
        this.color.g(c);
        label.q(c);
        label.n(c);
    }

    /**
     * Remembers anchor and alignment so setText can lay out again with the same values.
     */
    public void align(float drawX, float drawY, int align) {
        this.anchorX = drawX;
        this.anchorY = drawY;
        this.align = align;
        textHeight = getTextHeight();
        textWidth = getTextWidth();

        // bits 0x10 and 1 shift by the whole or half width, bit 4 or a missing bit 2 by the whole or half height, along the rotated axes
        if ((align & 0x10) != 0) {
            k1.m_2 offset = new k1.m_2(-scale, 0);
            offset.h(getRotation());
            drawX += offset.b * textWidth;
            drawY += offset.c * textWidth;
        } else if ((align & 1) != 0) {
            k1.m_2 offset = new k1.m_2(-scale * 0.5f, 0);
            offset.h(getRotation());
            drawX += offset.b * textWidth;
            drawY += offset.c * textWidth;
        }
        // With neither bit 4 nor bit 2 the text is centred vertically, shifted by half its height.
        if ((align & 4) != 0) {
            k1.m_2 offset = new k1.m_2(0, +scale);
            offset.h(getRotation());
            drawX += offset.b * textHeight;
            drawY += offset.c * textHeight;
        } else if ((align & 2) == 0) {
            k1.m_2 offset = new k1.m_2(0, +scale * 0.5f);
            offset.h(getRotation());
            drawX += offset.b * textHeight;
            drawY += offset.c * textHeight;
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
     * Does not reapply the transform; the new scale takes effect only at the next align or
     * setRotation.
     */
    public void setScale(float _scale) {
        scale = _scale;
    }

    /**
     * Re-applies colour and alignment because the new text changes the measured size.
     */
    public void setText(String text) {
        label.r(text, 0.0f, 0.0f);
        this.setColor(color);
        this.align(anchorX, anchorY, align);
        this.text = text;
    }

}

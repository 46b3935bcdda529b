package melletia.ui;

import com.badlogic.gdx.math.Matrix4;

import e1.n_2;

/**
 * A text actor whose drawing uses its own transform and, when a shader is set, passes the fade
 * uniforms to it.
 */
public class TextActor extends r1.b_2 {

    float textWidth;
    n_2 shader;
    float upFade;
    float dwnFade;
    float lenFade;
    float drawX, drawY;
    int align;
    float textHeight;
    private Matrix4 transform = new Matrix4();
    Matrix4 restoreTransform = new Matrix4();
    c1.b_2 color;
    private d1.c_2 label;

    public TextActor(final d1.b_2 font, String text) {
        color = new c1.b_2(1, 1, 1, 1);
        label = new d1.c_2(font);
        label.r(text, 0.0f, 0.0f);

        restoreTransform.b();
    }

    @Override
    public void U(float red, float green, float blue, float alpha) {
        this.color.e(red, green, blue, alpha);
        label.p(red, green, blue, alpha);
        label.m(red, green, blue, alpha);
    }

    @Override
    public void V(c1.b_2 c) {
        this.color.g(c);
        label.q(c);
        label.n(c);
    }

    /**
     * Every position change rebuilds the transform so drawing follows the actor.
     */
    @Override
    public void a0(float x, float y) {
        super.a0(x, y);
        updateTransform();
    }

    @Override
    public void b0(float drawX, float drawY, int align) {
        this.drawX = drawX;
        this.drawY = drawY;
        this.align = align;
        textHeight = getTextHeight();
        textWidth = getTextWidth();
        float x = drawX;
        float y = drawY;

        // bits 0x10 and 1 shift by the whole or half width, bit 4 or a missing bit 2 by the whole or half height, along the rotated axes
        if ((align & 0x10) != 0) {
            k1.m_2 offset = new k1.m_2(-B(), 0);
            offset.h(A());
            x += offset.b * textWidth;
            y += offset.c * textWidth;
        } else if ((align & 1) != 0) {
            k1.m_2 offset = new k1.m_2(-B() * 0.5f, 0);
            offset.h(A());
            x += offset.b * textWidth;
            y += offset.c * textWidth;
        }
        if ((align & 4) != 0) {
            k1.m_2 offset = new k1.m_2(0, C());
            offset.h(A());
            x += offset.b * textHeight;
            y += offset.c * textHeight;
        } else if ((align & 2) == 0) {
            k1.m_2 offset = new k1.m_2(0, C() * 0.5f);
            offset.h(A());
            x += offset.b * textHeight;
            y += offset.c * textHeight;
        }
        a0(x, y);
        // The bounds start one text height below y and are twice the text height tall.
        T(x, y - textHeight, textWidth, textHeight * 2.0f);
    }

    @Override
    public void c0(float _scale) {
        // Rescaling lays the text out again from the stored anchor so the alignment stays correct.
        super.c0(_scale);
        b0(drawX, drawY, align);
    }

    void updateTransform() {
        transform.b();
        // Translates to position plus origin, rotates and scales, then translates back by the
        // origin, so rotation and scale pivot about the origin.
        transform.q(G() + x(), I() + y(), 0.0f);
        transform.f(0.0f, 0.0f, 1.0f, A());
        transform.h(B(), C(), 1.0f);
        transform.q(-x(), -y(), 0.0f);
    }

    public float getTextHeight() {
        return ((d1.d_2) label.j().get(0)).c;
    }

    public float getTextWidth() {
        return ((d1.d_2) label.j().get(0)).a.c == 0 ? 0 : ((d1.d_2) label.j().get(0)).a.get(0).e;
    }

    public void setText(String text) {
        label.r(text, 0.0f, 0.0f);
        this.V(color);
        this.b0(drawX, drawY, align);
    }

    @Override
    public void p(d1.a_2 batch, float parentAlpha) {
        if (shader != null) {
            // Text whose draw y is outside -50 to 903 is skipped in both branches.
            if (this.drawY < -50.0f || this.drawY > 903f)
                return;
            batch.u(transform);
            batch.g(shader);
            shader.S("u_wrldTrans", transform);
            shader.U("u_upFade", upFade);
            shader.U("u_dwnFade", dwnFade);
            shader.U("u_lenFade", lenFade);
            label.h(batch, parentAlpha);
            // Resets the batch shader so later draws use the default one.
            batch.g(null);
            batch.u(restoreTransform);
        } else if ((this.drawY < -50.0f) || (this.drawY > 903f))
            return;
        else {
            batch.u(transform);
            label.h(batch, parentAlpha);
            batch.u(restoreTransform);
        }
    }

}

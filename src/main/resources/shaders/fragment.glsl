#ifdef GL_ES
precision mediump float;
#endif
// Pictures with light: the sprite's colour pulses gently with time.
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float timedelta;

void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    color.rgb *= 0.9 + 0.1 * sin(timedelta * 3.0);
    gl_FragColor = color;
}

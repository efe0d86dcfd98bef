#version 120

uniform sampler2D texture;
// left, right, top, bottom in pixels, with y growing downward.
uniform vec4 clipArea;
uniform float viewHeight;

void main() {
    float x = gl_FragCoord.x;
    float y = viewHeight - gl_FragCoord.y;
    if (x < clipArea.x || x > clipArea.y || y < clipArea.z || y > clipArea.w) {
        discard;
    }
    // The glyph's coverage is in the atlas alpha; the output is premultiplied.
    float a = gl_Color.a * texture2D(texture, gl_TexCoord[0].st).a;
    gl_FragColor = vec4(gl_Color.rgb * a, a);
}

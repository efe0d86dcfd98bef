#version 120

uniform sampler2D texture;
// Number of taps, centred on the fragment.
uniform int window;
// Step between two taps, in texture coordinates.
uniform vec2 blurDirection;

void main() {
    vec2 uv = gl_TexCoord[0].st;
    float centre = float(window - 1) * 0.5;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < window; i++) {
        sum += texture2D(texture, uv + (float(i) - centre) * blurDirection);
    }
    gl_FragColor = sum / float(max(window, 1));
}

#version 120

// left, right, top, bottom in pixels, with y growing downward.
uniform vec4 clipArea;
uniform float viewHeight;

void main() {
    float x = gl_FragCoord.x;
    float y = viewHeight - gl_FragCoord.y;
    if (x < clipArea.x || x > clipArea.y || y < clipArea.z || y > clipArea.w) {
        discard;
    }
    gl_FragColor = gl_Color;
}

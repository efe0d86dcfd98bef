#version 150

// The glyph atlas; its alpha holds the coverage.
uniform sampler2D image;
uniform vec4 fill;
// left, right, top, bottom in pixels, with y growing downward.
uniform vec4 clipArea;
uniform float viewHeight;

in vec2 vTexCoord;

out vec4 fragColor;

void main() {
    float x = gl_FragCoord.x;
    float y = viewHeight - gl_FragCoord.y;
    if (x < clipArea.x || x > clipArea.y || y < clipArea.z || y > clipArea.w) {
        discard;
    }
    // Premultiplied output.
    float a = fill.a * texture(image, vTexCoord).a;
    fragColor = vec4(fill.rgb * a, a);
}

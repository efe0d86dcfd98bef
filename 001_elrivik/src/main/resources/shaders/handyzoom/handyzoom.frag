#version 150

// A hand-held camera look at the input: rotate and scale around target, then tile.
uniform sampler2D image;
uniform vec2 target;
uniform float zoom;
uniform float rotation;
uniform vec2 tile;
uniform vec2 offset;
uniform vec2 pretile;

in vec2 va_texCoord0;

out vec4 o_color;

void main() {
    vec2 uv = fract(va_texCoord0 * pretile) - 0.5;
    float c = cos(rotation);
    float s = sin(rotation);
    uv = mat2(c, s, -s, c) * uv;
    uv = uv * zoom + target + offset;
    uv = fract(uv * tile);
    // uv is y-down like target; the colour buffer has v = 0 at its bottom row.
    o_color = texture(image, vec2(uv.x, 1.0 - uv.y));
}

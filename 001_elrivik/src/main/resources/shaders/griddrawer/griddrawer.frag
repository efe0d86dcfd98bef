#version 150

uniform sampler2D hatchings;
uniform vec4 color;
uniform float fadingFactor;
uniform float hatchingFactor;

in vec2 va_texCoord0;
in vec2 va_world;
in float va_fill;

out vec4 o_color;

void main() {
    // The hatch pattern is tiled in grid space, so it lines up across neighbouring cells.
    float hatch = texture(hatchings, va_world / vec2(textureSize(hatchings, 0))).a;
    float alpha = color.a * mix(1.0, va_fill, fadingFactor) * mix(1.0, hatch, hatchingFactor);
    o_color = vec4(color.rgb, alpha);
}

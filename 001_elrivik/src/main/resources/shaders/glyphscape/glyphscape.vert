#version 150

uniform mat4 modelViewProjectionMatrix;
uniform samplerBuffer positions;

in vec2 position;

void main() {
    // x, y, width, height
    vec4 glyph = texelFetch(positions, gl_InstanceID);
    gl_Position = modelViewProjectionMatrix * vec4(glyph.xy + position * glyph.zw, 0.0, 1.0);
}

#version 150

uniform mat4 modelViewProjectionMatrix;
uniform samplerBuffer positions;

in vec2 texCoord0;
in vec2 position;

out vec2 uv;

void main() {
    // x, y, rotation, scale
    vec4 dazzle = texelFetch(positions, gl_InstanceID);
    float c = cos(dazzle.z);
    float s = sin(dazzle.z);
    vec2 p = mat2(c, s, -s, c) * (position * dazzle.w);
    uv = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(dazzle.xy + p, 0.0, 1.0);
}

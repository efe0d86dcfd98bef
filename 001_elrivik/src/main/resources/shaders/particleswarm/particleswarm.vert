#version 150

uniform mat4 modelViewMatrix;
uniform mat4 projectionMatrix;
uniform float time;

in vec2 texCoord0;
in vec3 position;

out vec2 uv;

float random(uint x) {
    x ^= x >> 16; x *= 0x7feb352du; x ^= x >> 15; x *= 0x846ca68bu; x ^= x >> 16;
    return float(x) / 4294967295.0;
}

void main() {
    uint id = uint(gl_InstanceID) * 4u;
    // Each particle circles the y axis on a sphere shell at its own speed.
    float angle = random(id) * 6.2831853 + time * (0.2 + 0.3 * random(id + 1u));
    float radius = 0.2 + 0.6 * random(id + 2u);
    float h = random(id + 3u) * 2.0 - 1.0;
    float r = sqrt(1.0 - h * h);
    vec3 center = radius * vec3(cos(angle) * r, h, sin(angle) * r);
    vec4 eye = modelViewMatrix * vec4(center, 1.0);
    eye.xy += position.xy;
    uv = texCoord0;
    gl_Position = projectionMatrix * eye;
}

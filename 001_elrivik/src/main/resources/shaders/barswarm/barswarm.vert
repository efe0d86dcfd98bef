#version 150

uniform mat4 modelViewProjectionMatrix;
uniform mat4 normalMatrix;
uniform float time;

in vec3 normal;
in vec3 position;

out vec3 eyeNormal;

float random(uint x) {
    x ^= x >> 16; x *= 0x7feb352du; x ^= x >> 15; x *= 0x846ca68bu; x ^= x >> 16;
    return float(x) / 4294967295.0;
}

void main() {
    uint id = uint(gl_InstanceID) * 4u;
    // Each bar circles the y axis at its own radius, height and speed, pointing along its path.
    float angle = random(id) * 6.2831853 + time * (0.2 + 0.3 * random(id + 1u));
    float radius = 0.2 + 0.6 * random(id + 2u);
    float height = random(id + 3u) - 0.5;
    vec3 radial = vec3(cos(angle), 0.0, sin(angle));
    mat3 orientation = mat3(vec3(-radial.z, 0.0, radial.x), vec3(0.0, 1.0, 0.0), -radial);
    vec3 center = radial * radius + vec3(0.0, height, 0.0);
    eyeNormal = (normalMatrix * vec4(orientation * normal, 0.0)).xyz;
    gl_Position = modelViewProjectionMatrix * vec4(center + orientation * position, 1.0);
}

#version 330

uniform sampler2D normalMap;
uniform sampler2D noiseMap;
uniform sampler2D positionsMap;
uniform mat4 projectionMatrix;
uniform float radius;
uniform vec4 poissonSamples[64];

in vec2 uv;

out vec4 fragColor;

// Positions and normals are in view space; position w = 0 marks the background.
void main() {
    vec4 p = texture(positionsMap, uv);
    if (p.w == 0.0) {
        fragColor = vec4(1.0);
        return;
    }
    vec3 n = normalize(texture(normalMap, uv).xyz);
    float a = texture(noiseMap, uv).r * 6.2831853;
    mat2 spin = mat2(cos(a), sin(a), -sin(a), cos(a));
    float occlusion = 0.0;
    for (int i = 0; i < 64; i++) {
        vec3 s = poissonSamples[i].xyz;
        s.xy = spin * s.xy;
        if (dot(s, n) < 0.0) s = -s;
        vec3 q = p.xyz + s * radius;
        vec4 c = projectionMatrix * vec4(q, 1.0);
        vec4 scene = texture(positionsMap, c.xy / c.w * 0.5 + 0.5);
        // occluded when the surface seen at q lies in front of q, within the radius
        if (scene.w > 0.0 && scene.z > q.z + 0.02 * radius && scene.z - q.z < radius) {
            occlusion += 1.0;
        }
    }
    fragColor = vec4(vec3(1.0 - occlusion / 64.0), 1.0);
}

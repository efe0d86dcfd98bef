#version 150

uniform sampler2D colors;
uniform sampler2D normals;
uniform sampler2D positions;
uniform sampler2D noise;
uniform mat4 projectionMatrix;

in vec2 uv;

out vec4 fragColor;

// Marches the reflected view ray in view space and mixes in the colour it hits on screen.
// Positions and normals are in view space; position w = 0 marks the background.
void main() {
    vec4 base = texture(colors, uv);
    vec4 p = texture(positions, uv);
    if (p.w == 0.0) {
        fragColor = base;
        return;
    }
    vec3 r = reflect(normalize(p.xyz), normalize(texture(normals, uv).xyz));
    vec3 q = p.xyz + r * 0.02 * texture(noise, uv).r;
    for (int i = 0; i < 128; i++) {
        q += r * 0.02;
        vec4 c = projectionMatrix * vec4(q, 1.0);
        vec2 t = c.xy / c.w * 0.5 + 0.5;
        if (c.w <= 0.0 || any(lessThan(t, vec2(0.0))) || any(greaterThan(t, vec2(1.0)))) break;
        vec4 scene = texture(positions, t);
        if (scene.w > 0.0 && scene.z > q.z && scene.z - q.z < 0.1) {
            fragColor = vec4(mix(base.rgb, texture(colors, t).rgb, 0.5), base.a);
            return;
        }
    }
    fragColor = base;
}

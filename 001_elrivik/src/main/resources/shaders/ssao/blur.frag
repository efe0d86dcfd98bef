#version 330

uniform sampler2D colors;
uniform sampler2D positions;
uniform sampler2D normals;
uniform vec2 blurDirection;
uniform int window;

in vec2 uv;

out vec4 fragColor;

// Averages the occlusion over neighbours on the same surface only.
void main() {
    float z = texture(positions, uv).z;
    vec3 n = texture(normals, uv).xyz;
    float sum = 0.0;
    float weights = 0.0;
    for (int i = -window; i <= window; i++) {
        vec2 t = uv + float(i) * blurDirection;
        if (abs(texture(positions, t).z - z) < 0.1 && dot(texture(normals, t).xyz, n) > 0.8) {
            sum += texture(colors, t).r;
            weights += 1.0;
        }
    }
    fragColor = vec4(vec3(weights > 0.0 ? sum / weights : 1.0), 1.0);
}

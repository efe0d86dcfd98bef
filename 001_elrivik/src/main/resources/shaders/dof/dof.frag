#version 150

uniform sampler2D colors;
uniform sampler2D positions;
uniform sampler2D noise;
uniform vec2 blurDirection;

in vec2 uv;

out vec4 fragColor;

// Blurs along blurDirection by up to 8 texels, the more the farther the depth is from the focus
// distance 1 (the demo camera's distance to the origin). Position w = 0 is the background.
void main() {
    vec4 p = texture(positions, uv);
    float depth = p.w > 0.0 ? -p.z : 100.0;
    float size = clamp(abs(depth - 1.0) * 4.0, 0.0, 1.0) * 8.0;
    float jitter = texture(noise, uv).r - 0.5;
    vec4 sum = vec4(0.0);
    for (int i = -8; i <= 8; i++) {
        sum += texture(colors, uv + blurDirection * (float(i) + jitter) * size / 8.0);
    }
    fragColor = sum / 17.0;
}

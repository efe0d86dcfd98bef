#version 150

in vec2 uv;

out vec4 fragColor;

void main() {
    float a = 0.05 * clamp(1.0 - length(uv * 2.0 - 1.0), 0.0, 1.0);
    fragColor = vec4(a);
}

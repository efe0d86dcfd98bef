#version 150

uniform float patternFrequency;
uniform float smoothing;
uniform float intensity;

in vec2 uv;

out vec4 fragColor;

void main() {
    float stripe = clamp(0.5 + 0.5 * sin(uv.x * patternFrequency) * smoothing, 0.0, 1.0);
    fragColor = vec4(vec3(stripe), intensity);
}

#version 150

uniform sampler2D image;
uniform float intensity;

in vec2 uv;

out vec4 fragColor;

void main() {
    fragColor = vec4(texture(image, uv).rgb * intensity, 1.0);
}

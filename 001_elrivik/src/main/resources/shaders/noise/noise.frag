#version 150

uniform sampler2D noise;
uniform vec2 offset;

in vec2 uv;

out vec4 fragColor;

void main() {
    vec4 grain = texture(noise, uv + offset);
    fragColor = vec4(grain.rgb, grain.a * 0.2);
}

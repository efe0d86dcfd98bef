#version 330

uniform sampler2D colors;
uniform sampler2D occlusion;

in vec2 uv;

out vec4 fragColor;

void main() {
    vec4 color = texture(colors, uv);
    fragColor = vec4(color.rgb * texture(occlusion, uv).r, color.a);
}

#version 150

uniform sampler2D image;

in vec2 va_texCoord0;

out vec4 o_color;

void main() {
    o_color = texture(image, va_texCoord0);
}

#version 150

uniform mat4 projectionMatrix;

in vec2 texCoord0;
in vec3 position;

out vec2 va_texCoord0;

void main() {
    va_texCoord0 = texCoord0;
    gl_Position = projectionMatrix * vec4(position, 1.0);
}

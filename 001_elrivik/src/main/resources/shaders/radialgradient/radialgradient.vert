#version 150

uniform mat4 modelViewProjectionMatrix;
uniform float radius;
uniform vec2 offset;

in vec2 texCoord0;
in vec2 position;

out vec2 va_position;

void main() {
    va_position = position;
    gl_Position = modelViewProjectionMatrix * vec4(offset + position * radius, 0.0, 1.0);
}

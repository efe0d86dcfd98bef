#version 150

uniform mat4 modelViewProjectionMatrix;

in vec2 position;

void main() {
    gl_Position = modelViewProjectionMatrix * vec4(position, 0.0, 1.0);
}

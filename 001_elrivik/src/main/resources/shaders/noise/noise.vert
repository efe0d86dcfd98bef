#version 150

uniform mat4 modelViewProjectionMatrix;

in vec2 texCoord0;
in vec3 position;

out vec2 uv;

void main() {
    uv = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}

#version 150

uniform mat4 modelViewProjectionMatrix;

in vec3 position;
in vec2 texCoord0;

out vec2 vTexCoord;

void main() {
    vTexCoord = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}

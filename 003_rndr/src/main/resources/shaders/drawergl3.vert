#version 150

uniform mat4 modelViewProjectionMatrix;

in vec3 position;
in vec4 color;
in vec2 texCoord0;

out vec4 vColor;
out vec2 vTexCoord;

void main() {
    vColor = color;
    vTexCoord = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}

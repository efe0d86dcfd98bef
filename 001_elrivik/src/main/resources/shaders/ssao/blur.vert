#version 330

uniform mat4 modelViewProjectionMatrix;

// ssao, blur and combine share one VAO, so all three declare the same locations.
layout(location = 0) in vec3 eyeDir;
layout(location = 1) in vec2 texCoord0;
layout(location = 2) in vec3 position;

out vec2 uv;

void main() {
    uv = texCoord0;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}

#version 330

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelViewMatrix;
uniform mat4 normalMatrix;

in vec3 normal;
in vec3 position;

out vec3 eyeNormal;
out vec3 eyePosition;

void main() {
    eyeNormal = (normalMatrix * vec4(normal, 0.0)).xyz;
    eyePosition = (modelViewMatrix * vec4(position, 1.0)).xyz;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}

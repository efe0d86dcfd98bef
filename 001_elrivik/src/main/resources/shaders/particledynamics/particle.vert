#version 150

uniform mat4 modelViewMatrix;
uniform mat4 projectionMatrix;
uniform sampler2D positions;

in vec2 texCoord0;
in vec3 position;

out vec2 uv;

void main() {
    vec4 p = texelFetch(positions, ivec2(gl_InstanceID % 256, gl_InstanceID / 256), 0);
    vec4 eye = modelViewMatrix * vec4(p.xyz, 1.0);
    // billboard: the quad stays facing the camera
    eye.xy += position.xy;
    uv = texCoord0;
    gl_Position = projectionMatrix * eye;
}

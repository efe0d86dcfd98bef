#version 150

uniform mat4 modelViewProjectionMatrix;
uniform sampler2D image;
uniform vec2 offset;
uniform vec2 dimensions;
uniform vec2 sourceOffset;
uniform vec2 extraOffset;

in vec2 texCoord0;
in vec3 position;

out vec2 va_texCoord0;

void main() {
    // The unit quad is stretched to the strip; the strip samples the input from its source offset.
    vec2 size = vec2(textureSize(image, 0));
    va_texCoord0 = sourceOffset + texCoord0 * dimensions / size + extraOffset;
    gl_Position = modelViewProjectionMatrix * vec4(offset + position.xy * dimensions, 0.0, 1.0);
}

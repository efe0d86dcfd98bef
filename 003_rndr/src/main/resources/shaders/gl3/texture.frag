#version 150

// Not set by the drawer, so it keeps its default of texture unit 0.
uniform sampler2D image;

in vec4 vColor;
in vec2 vTexCoord;

out vec4 fragColor;

void main() {
    fragColor = vColor * texture(image, vTexCoord);
}

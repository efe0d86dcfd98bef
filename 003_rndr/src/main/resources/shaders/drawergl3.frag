#version 150

uniform vec4 fill;
uniform vec4 stroke;

in vec4 vColor;
in vec2 vTexCoord;

out vec4 fragColor;

// Lines and rectangles share this shader. A line's texture coordinates are the same at both ends,
// so they do not vary across its fragments; a rectangle's run from 0 to 1. Lines take the stroke
// color and rectangles the fill color.
void main() {
    bool line = fwidth(vTexCoord) == vec2(0.0);
    fragColor = vColor * (line ? stroke : fill);
}

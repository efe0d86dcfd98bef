#version 150

uniform vec4 fill;

out vec4 fragColor;

void main() {
    fragColor = fill;
}

#version 120

// t is 1 on the rim and -r at the centre, so 1 - t grows by about one per unit inward.
void main() {
    gl_Position = ftransform();
    gl_FrontColor = gl_Color;
    gl_TexCoord[0] = gl_MultiTexCoord0;
}

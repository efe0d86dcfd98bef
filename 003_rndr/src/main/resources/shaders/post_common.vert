#version 120

// The quad is given in clip space, so no matrix is applied.
void main() {
    gl_Position = gl_Vertex;
    gl_FrontColor = gl_Color;
    gl_TexCoord[0] = gl_MultiTexCoord0;
}

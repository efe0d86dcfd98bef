#version 120

// s runs along the line and t across its quad, from one long edge (0) to the other (1).
void main() {
    gl_Position = ftransform();
    gl_FrontColor = gl_Color;
    gl_TexCoord[0] = gl_MultiTexCoord0;
}

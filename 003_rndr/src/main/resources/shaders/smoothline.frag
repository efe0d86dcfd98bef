#version 120

// Fades the two long edges of the line quad out over about one pixel.
void main() {
    float t = gl_TexCoord[0].t;
    float edge = min(t, 1.0 - t) / fwidth(t);
    gl_FragColor = vec4(gl_Color.rgb, gl_Color.a * clamp(edge, 0.0, 1.0));
}

#version 120

// Opaque from one unit inside the rim, fading to transparent on the rim itself.
void main() {
    float coverage = clamp(1.0 - gl_TexCoord[0].t, 0.0, 1.0);
    gl_FragColor = vec4(gl_Color.rgb, gl_Color.a * coverage);
}

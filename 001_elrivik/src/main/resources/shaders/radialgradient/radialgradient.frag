#version 150

// colors[i] sits at distance ds[i] from the centre, in units of radius.
uniform sampler2D noise;
uniform vec4 colors[4];
uniform float ds[4];

in vec2 va_position;

out vec4 o_color;

void main() {
    float d = length(va_position);
    vec4 c = colors[3];
    for (int i = 0; i < 3; i++) {
        if (d >= ds[i] && d < ds[i + 1]) {
            c = mix(colors[i], colors[i + 1], (d - ds[i]) / (ds[i + 1] - ds[i]));
        }
    }
    if (d >= ds[3]) {
        c.a = 0.0;
    }
    // The noise texture dithers away banding.
    vec3 dither = (texture(noise, gl_FragCoord.xy / 256.0).rgb - 0.5) / 255.0;
    o_color = clamp(vec4(c.rgb + dither, c.a), 0.0, 1.0);
}

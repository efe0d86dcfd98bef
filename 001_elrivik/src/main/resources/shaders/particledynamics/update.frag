#version 150

uniform sampler2D positions;
uniform float time;

out vec4 fragColor;

void main() {
    vec4 p = texelFetch(positions, ivec2(gl_FragCoord.xy), 0);
    // A time-varying flow field, phase-shifted per particle by its w, plus a pull back to the
    // origin. Each step moves 1% of the way to 0.5 * flow, so positions stay within 0.87 of the
    // origin.
    vec3 flow = sin(p.yzx * 12.0 + vec3(time, time * 0.7, time * 1.3) + p.w * 6.2831853);
    fragColor = vec4(p.xyz + (0.5 * flow - p.xyz) * 0.01, p.w);
}

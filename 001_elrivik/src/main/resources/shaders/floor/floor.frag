#version 330

in vec3 eyeNormal;
in vec3 eyePosition;

// Same outputs as barswarm-deferred; a single-buffer target keeps only the colour.
layout(location = 0) out vec4 outColor;
layout(location = 1) out vec4 outNormal;
layout(location = 2) out vec4 outPosition;

void main() {
    vec3 n = normalize(eyeNormal);
    float light = 0.3 + 0.7 * max(dot(n, normalize(vec3(0.3, 1.0, 0.5))), 0.0);
    outColor = vec4(vec3(0.6 * light), 1.0);
    outNormal = vec4(n, 0.0);
    outPosition = vec4(eyePosition, 1.0);
}

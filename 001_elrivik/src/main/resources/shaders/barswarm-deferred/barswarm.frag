#version 330

in vec3 eyeNormal;
in vec3 eyePosition;

// The three colour buffers of a deferred target: colours, view-space normals, view-space
// positions (w = 1 marks geometry).
layout(location = 0) out vec4 outColor;
layout(location = 1) out vec4 outNormal;
layout(location = 2) out vec4 outPosition;

void main() {
    vec3 n = normalize(eyeNormal);
    float light = 0.2 + 0.8 * max(dot(n, normalize(vec3(0.3, 0.5, 1.0))), 0.0);
    outColor = vec4(vec3(light), 1.0);
    outNormal = vec4(n, 0.0);
    outPosition = vec4(eyePosition, 1.0);
}

#version 150

in vec3 eyeNormal;

out vec4 fragColor;

void main() {
    float light = 0.2 + 0.8 * max(dot(normalize(eyeNormal), normalize(vec3(0.3, 0.5, 1.0))), 0.0);
    fragColor = vec4(vec3(light), 1.0);
}

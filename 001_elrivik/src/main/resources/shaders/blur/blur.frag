#version 150

uniform sampler2D image;
uniform vec2 blurDirection;

in vec2 uv;

out vec4 fragColor;

void main() {
    float weights[5] = float[](0.227027, 0.1945946, 0.1216216, 0.054054, 0.016216);
    vec4 sum = texture(image, uv) * weights[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(image, uv + blurDirection * float(i)) * weights[i];
        sum += texture(image, uv - blurDirection * float(i)) * weights[i];
    }
    fragColor = sum;
}

#version 110
// The label value picks its color from the 2-D transfer function, one texel per value stored row
// by row; that color is laid over the image by its alpha. Where the label color's alpha is 0 the
// fragment gets alpha 0, which the layer's alpha test drops.
uniform sampler2D texture_src;
uniform sampler2D texture_label;
uniform sampler2D texture_xfer;
uniform ivec2 vDimensions;
uniform float fMaxValue;
uniform int nSignedBias;

void main()
{
    vec4 image = texture2D(texture_src, gl_TexCoord[0].st);
    float fLabel = floor(texture2D(texture_label, gl_TexCoord[0].st).r * (fMaxValue - 1.0) + 0.5) + float(nSignedBias);
    vec2 vSize = vec2(vDimensions);
    vec2 vCell = vec2(mod(fLabel, vSize.x), floor(fLabel / vSize.x));
    vec4 label = texture2D(texture_xfer, (vCell + 0.5) / vSize);
    float fAlpha = label.a > 0.0 ? image.a * gl_Color.a : 0.0;
    gl_FragColor = vec4(mix(image.rgb, label.rgb, label.a), fAlpha);
}

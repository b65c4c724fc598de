#version 110
// The grey value, after contrast and brightness, looks up its color in the 1-D transfer function.
uniform sampler2D texture_src;
uniform sampler1D texture_xfer;
uniform float fContrastScale;
uniform float fBrightnessBias;

void main()
{
    float fValue = texture2D(texture_src, gl_TexCoord[0].st).r;
    fValue = clamp((fValue - 0.5) * fContrastScale + 0.5 + fBrightnessBias, 0.0, 1.0);
    gl_FragColor = texture1D(texture_xfer, fValue) * gl_Color;
}

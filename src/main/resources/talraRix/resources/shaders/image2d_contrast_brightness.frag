#version 110
// Contrast scales the color about mid-grey, brightness is added; the vertex color's alpha is the
// layer opacity.
uniform sampler2D texture_src;
uniform float fContrastScale;
uniform float fBrightnessBias;

void main()
{
    vec4 color = texture2D(texture_src, gl_TexCoord[0].st);
    color.rgb = (color.rgb - 0.5) * fContrastScale + 0.5 + fBrightnessBias;
    gl_FragColor = clamp(color, 0.0, 1.0) * gl_Color;
}

#version 110
// Passes the texture coordinates of unit 0 and the vertex color (its alpha is the layer opacity).
void main()
{
    gl_TexCoord[0] = gl_MultiTexCoord0;
    gl_FrontColor = gl_Color;
    gl_Position = ftransform();
}

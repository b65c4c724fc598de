/*
 * Stand-in for a renderer: the GL behind every GLContext of this JOGL stand-in. It draws nothing.
 * It answers queries as an OpenGL 2.1 context with GLSL 1.20 and the extensions the program checks,
 * from the state it keeps: matrix stacks, viewport, pushed attributes, object names, texture formats,
 * buffer contents and uniform locations. Reading pixels gives zeros, since nothing was drawn.
 */
package javax.media.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Only the first error since the last glGetError is kept, and that call returns and clears it. The
 * matrix mode picks the stack that load, push, pop and the multiplying calls act on, and each
 * stack starts as one identity matrix. Texture, buffer, frame buffer, render buffer, shader and
 * program names all come from one counter.
 */
class StandInGL implements GL
{
    private static final Set<String> EXTENSIONS = Set.of("GL_ARB_shader_objects", "GL_ARB_vertex_shader",
            "GL_ARB_fragment_shader", "GL_ARB_pixel_buffer_object", "GL_EXT_framebuffer_object");

    private int m_nError = GL_NO_ERROR;
    private int m_nLastName = 0;
    private int m_nMatrixMode = GL_MODELVIEW;
    private final Map<Integer, Deque<float[]>> m_matrixStacks = new HashMap<Integer, Deque<float[]>>();
    private final int[] m_viewport = new int[4];
    private final Deque<int[]> m_attribs = new ArrayDeque<int[]>();
    private int m_nClientAttribDepth = 0;
    private int m_nActiveTexture = GL_TEXTURE0;
    private final Map<Integer, Integer> m_boundTextures = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> m_textureFormats = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> m_boundBuffers = new HashMap<Integer, Integer>();
    private final Map<Integer, byte[]> m_buffers = new HashMap<Integer, byte[]>();
    private final Map<Integer, Map<String, Integer>> m_uniforms = new HashMap<Integer, Map<String, Integer>>();

    private void setError(int nError)
    {
        if (m_nError == GL_NO_ERROR)
            m_nError = nError;
    }

    public boolean isExtensionAvailable(String sExtension)
    {
        return EXTENSIONS.contains(sExtension);
    }

    public String glGetString(int name)
    {
        switch (name)
        {
            case GL_VENDOR: return "none";
            case GL_RENDERER: return "JOGL stand-in (draws nothing)";
            case GL_VERSION: return "2.1 stand-in";
            case GL_SHADING_LANGUAGE_VERSION: return "1.20";
            default: setError(GL_INVALID_ENUM); return null;
        }
    }

    public int glGetError()
    {
        int nError = m_nError;
        m_nError = GL_NO_ERROR;
        return nError;
    }

    /**
     * Only GL_VIEWPORT is answered; any other name sets GL_INVALID_ENUM, where OpenGL answers all
     * of its state names.
     */
    public void glGetIntegerv(int pname, int[] params, int offset)
    {
        if (pname == GL_VIEWPORT)
            System.arraycopy(m_viewport, 0, params, offset, 4);
        else
            setError(GL_INVALID_ENUM);
    }

    public void glGetFloatv(int pname, float[] params, int offset)
    {
        if (pname == GL_MODELVIEW_MATRIX)
            System.arraycopy(stack(GL_MODELVIEW).peek(), 0, params, offset, 16);
        else
            setError(GL_INVALID_ENUM);
    }

    public void glEnable(int cap) {}
    public void glDisable(int cap) {}

    /** Keeps what the program reads back: the matrix mode (transform bit) and the viewport. */
    public void glPushAttrib(int mask)
    {
        // The stack has no depth limit, so this never sets GL_STACK_OVERFLOW as OpenGL does at its
        // maximum attribute stack depth.
        m_attribs.push(new int[] { mask, m_nMatrixMode, m_viewport[0], m_viewport[1], m_viewport[2], m_viewport[3] });
    }

    public void glPopAttrib()
    {
        int[] attrib = m_attribs.poll();
        if (attrib == null)
        {
            setError(GL_STACK_UNDERFLOW);
            return;
        }
        if ((attrib[0] & GL_TRANSFORM_BIT) != 0)
            m_nMatrixMode = attrib[1];
        if ((attrib[0] & GL_VIEWPORT_BIT) != 0)
            System.arraycopy(attrib, 2, m_viewport, 0, 4);
    }

    public void glPushClientAttrib(int mask)
    {
        m_nClientAttribDepth++;
    }

    public void glPopClientAttrib()
    {
        if (m_nClientAttribDepth == 0)
            setError(GL_STACK_UNDERFLOW);
        else
            m_nClientAttribDepth--;
    }

    public void glPixelStorei(int pname, int param) {}
    public void glPixelTransferf(int pname, float param) {}
    public void glAlphaFunc(int func, float ref) {}
    public void glBlendFunc(int sfactor, int dfactor) {}
    public void glBlendEquation(int mode) {}
    public void glDepthMask(boolean flag) {}
    public void glFrontFace(int mode) {}
    public void glLineWidth(float width) {}
    public void glClearColor(float red, float green, float blue, float alpha) {}
    public void glClear(int mask) {}

    public void glViewport(int x, int y, int width, int height)
    {
        m_viewport[0] = x;
        m_viewport[1] = y;
        m_viewport[2] = width;
        m_viewport[3] = height;
    }

    public void glScissor(int x, int y, int width, int height) {}
    public void glDrawBuffer(int mode) {}
    public void glReadBuffer(int mode) {}

    /**
     * Zeros every byte from the buffer's position to its limit whatever the width, height, format
     * and type, where OpenGL writes only the requested pixels; a buffer that is not a ByteBuffer
     * is left untouched.
     */
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels)
    {
        if (pixels instanceof ByteBuffer)
        {
            ByteBuffer bb = (ByteBuffer)pixels;
            for (int i = bb.position(); i < bb.limit(); i++)
                bb.put(i, (byte)0);
        }
    }

    public void glReadPixels(int x, int y, int width, int height, int format, int type, long pixelsBufferOffset)
    {
        // Ignores the offset and zeros the whole bound pack buffer, where OpenGL writes the pixels
        // at that offset.
        byte[] data = m_buffers.get(boundBuffer(GL_PIXEL_PACK_BUFFER));
        if (data != null)
            Arrays.fill(data, (byte)0);
    }

    // matrices, column-major as in OpenGL

    private Deque<float[]> stack(int nMode)
    {
        Deque<float[]> stack = m_matrixStacks.get(nMode);
        if (stack == null)
        {
            stack = new ArrayDeque<float[]>();
            stack.push(identity());
            m_matrixStacks.put(nMode, stack);
        }
        return stack;
    }

    private static float[] identity()
    {
        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1.0f;
        return m;
    }

    /** Current matrix = current matrix x m. */
    private void multiply(float[] m)
    {
        float[] c = stack(m_nMatrixMode).peek();
        float[] r = new float[16];
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
            {
                float f = 0;
                for (int k = 0; k < 4; k++)
                    f += c[k*4 + row] * m[col*4 + k];
                r[col*4 + row] = f;
            }
        System.arraycopy(r, 0, c, 0, 16);
    }

    public void glMatrixMode(int mode)
    {
        // Any value is taken as a mode with its own stack, where OpenGL sets GL_INVALID_ENUM for a
        // value that is not a matrix mode.
        m_nMatrixMode = mode;
    }

    public void glLoadIdentity()
    {
        System.arraycopy(identity(), 0, stack(m_nMatrixMode).peek(), 0, 16);
    }

    public void glLoadMatrixf(float[] m, int offset)
    {
        System.arraycopy(m, offset, stack(m_nMatrixMode).peek(), 0, 16);
    }

    public void glPushMatrix()
    {
        Deque<float[]> stack = stack(m_nMatrixMode);
        // No depth limit: unlike OpenGL, pushing never sets GL_STACK_OVERFLOW.
        stack.push(stack.peek().clone());
    }

    public void glPopMatrix()
    {
        Deque<float[]> stack = stack(m_nMatrixMode);
        if (stack.size() == 1)
            setError(GL_STACK_UNDERFLOW);
        else
            stack.pop();
    }

    /** Multiplies by the identity with x, y, z at the indices i, j, k. */
    private void multiplyIdentityWith(int i, int j, int k, float x, float y, float z)
    {
        float[] m = identity();
        m[i] = x;
        m[j] = y;
        m[k] = z;
        multiply(m);
    }

    public void glTranslatef(float x, float y, float z)
    {
        multiplyIdentityWith(12, 13, 14, x, y, z);
    }

    public void glTranslated(double x, double y, double z)
    {
        glTranslatef((float)x, (float)y, (float)z);
    }

    public void glRotatef(float angle, float x, float y, float z)
    {
        double len = Math.sqrt(x*x + y*y + z*z);
        if (len == 0)
            return;
        double a = Math.toRadians(angle), c = Math.cos(a), s = Math.sin(a);
        double ux = x/len, uy = y/len, uz = z/len;
        float[] m = identity();
        m[0] = (float)(ux*ux*(1-c) + c);
        m[1] = (float)(uy*ux*(1-c) + uz*s);
        m[2] = (float)(ux*uz*(1-c) - uy*s);
        m[4] = (float)(ux*uy*(1-c) - uz*s);
        m[5] = (float)(uy*uy*(1-c) + c);
        m[6] = (float)(uy*uz*(1-c) + ux*s);
        m[8] = (float)(ux*uz*(1-c) + uy*s);
        m[9] = (float)(uy*uz*(1-c) - ux*s);
        m[10] = (float)(uz*uz*(1-c) + c);
        multiply(m);
    }

    public void glScalef(float x, float y, float z)
    {
        multiplyIdentityWith(0, 5, 10, x, y, z);
    }

    public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar)
    {
        float[] m = identity();
        // Unlike OpenGL, equal left and right, bottom and top or near and far set no
        // GL_INVALID_VALUE; the division gives infinite or NaN entries instead.
        m[0] = (float)(2/(right-left));
        m[5] = (float)(2/(top-bottom));
        m[10] = (float)(-2/(zFar-zNear));
        m[12] = (float)(-(right+left)/(right-left));
        m[13] = (float)(-(top+bottom)/(top-bottom));
        m[14] = (float)(-(zFar+zNear)/(zFar-zNear));
        multiply(m);
    }

    // immediate mode draws nothing

    public void glBegin(int mode) {}
    public void glEnd() {}
    public void glVertex2i(int x, int y) {}
    public void glVertex2f(float x, float y) {}
    public void glVertex2d(double x, double y) {}
    public void glVertex3f(float x, float y, float z) {}
    public void glTexCoord2i(int s, int t) {}
    public void glTexCoord2f(float s, float t) {}
    public void glColor3f(float red, float green, float blue) {}
    public void glColor4f(float red, float green, float blue, float alpha) {}
    public void glColor3ub(byte red, byte green, byte blue) {}
    public void glColor4ub(byte red, byte green, byte blue, byte alpha) {}

    // object names

    private void genNames(int n, int[] names, int offset)
    {
        for (int i = 0; i < n; i++)
            names[offset + i] = ++m_nLastName;
    }

    // textures

    private int boundTexture(int target)
    {
        Integer id = m_boundTextures.get(((m_nActiveTexture - GL_TEXTURE0) << 16) | target);
        return id == null ? 0 : id;
    }

    public void glGenTextures(int n, int[] textures, int offset)
    {
        genNames(n, textures, offset);
    }

    public void glDeleteTextures(int n, int[] textures, int offset)
    {
        for (int i = 0; i < n; i++)
            m_textureFormats.remove(textures[offset + i]);
    }

    public void glActiveTexture(int texture)
    {
        m_nActiveTexture = texture;
    }

    public void glBindTexture(int target, int texture)
    {
        m_boundTextures.put(((m_nActiveTexture - GL_TEXTURE0) << 16) | target, texture);
    }

    public void glTexParameteri(int target, int pname, int param) {}
    public void glTexEnvi(int target, int pname, int param) {}

    public void glTexImage1D(int target, int level, int internalFormat, int width, int border, int format, int type, long pixelsBufferOffset)
    {
        m_textureFormats.put(boundTexture(target), internalFormat);
    }

    /** A proxy texture records its internal format as the one the context would use, as every format is taken. */
    public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Buffer pixels)
    {
        m_textureFormats.put(target == GL_PROXY_TEXTURE_2D ? -GL_PROXY_TEXTURE_2D : boundTexture(target), internalFormat);
    }

    public void glTexImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, long pixelsBufferOffset)
    {
        glTexImage2D(target, level, internalFormat, width, height, border, format, type, (Buffer)null);
    }

    public void glTexSubImage1D(int target, int level, int xoffset, int width, int format, int type, long pixelsBufferOffset) {}
    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, long pixelsBufferOffset) {}

    public void glGetTexLevelParameteriv(int target, int level, int pname, int[] params, int offset)
    {
        // Only the internal format is answered; OpenGL also answers width, height and the other
        // level parameters.
        if (pname != GL_TEXTURE_INTERNAL_FORMAT)
        {
            setError(GL_INVALID_ENUM);
            return;
        }
        Integer format = m_textureFormats.get(target == GL_PROXY_TEXTURE_2D ? -GL_PROXY_TEXTURE_2D : boundTexture(target));
        params[offset] = format == null ? 1 : format;
    }

    // buffer objects keep their bytes

    private int boundBuffer(int target)
    {
        Integer id = m_boundBuffers.get(target);
        return id == null ? 0 : id;
    }

    /** Copies up to size bytes of the data from its position on, in native byte order. */
    private static void copyIn(Buffer data, byte[] bytes, int offset, int size)
    {
        ByteBuffer dst = ByteBuffer.wrap(bytes, offset, size).slice().order(ByteOrder.nativeOrder());
        Buffer src = data.duplicate();
        if (src instanceof ByteBuffer)
            src.limit(Math.min(src.limit(), src.position() + size));
        else if (src instanceof ShortBuffer)
            src.limit(Math.min(src.limit(), src.position() + size/2));
        else
            src.limit(Math.min(src.limit(), src.position() + size/4));
        if (src instanceof ByteBuffer)
            dst.put((ByteBuffer)src);
        else if (src instanceof ShortBuffer)
            dst.asShortBuffer().put((ShortBuffer)src);
        else if (src instanceof IntBuffer)
            dst.asIntBuffer().put((IntBuffer)src);
        else if (src instanceof FloatBuffer)
            dst.asFloatBuffer().put((FloatBuffer)src);
    }

    public void glGenBuffers(int n, int[] buffers, int offset)
    {
        genNames(n, buffers, offset);
    }

    public void glDeleteBuffers(int n, int[] buffers, int offset)
    {
        for (int i = 0; i < n; i++)
            m_buffers.remove(buffers[offset + i]);
    }

    public void glBindBuffer(int target, int buffer)
    {
        m_boundBuffers.put(target, buffer);
    }

    public void glBindBufferARB(int target, int buffer)
    {
        glBindBuffer(target, buffer);
    }

    public void glBufferData(int target, int size, Buffer data, int usage)
    {
        int id = boundBuffer(target);
        if (id == 0)
        {
            setError(GL_INVALID_OPERATION);
            return;
        }
        // A negative size throws NegativeArraySizeException here instead of setting
        // GL_INVALID_VALUE as OpenGL does.
        byte[] bytes = new byte[size];
        if (data != null)
            copyIn(data, bytes, 0, size);
        m_buffers.put(id, bytes);
    }

    public void glBufferSubData(int target, int offset, int size, Buffer data)
    {
        byte[] bytes = m_buffers.get(boundBuffer(target));
        if (bytes == null || offset + size > bytes.length)
            setError(bytes == null ? GL_INVALID_OPERATION : GL_INVALID_VALUE);
        else
            copyIn(data, bytes, offset, size);
    }

    public void glGetBufferSubData(int target, int offset, int size, Buffer data)
    {
        byte[] bytes = m_buffers.get(boundBuffer(target));
        if (bytes == null || offset + size > bytes.length)
            setError(bytes == null ? GL_INVALID_OPERATION : GL_INVALID_VALUE);
        else
            ((ByteBuffer)data).duplicate().put(bytes, offset, size);
    }

    // frame and render buffers are complete and hold nothing

    public void glGenFramebuffersEXT(int n, int[] framebuffers, int offset)
    {
        genNames(n, framebuffers, offset);
    }

    public void glDeleteFramebuffersEXT(int n, int[] framebuffers, int offset) {}
    public void glBindFramebufferEXT(int target, int framebuffer) {}
    public void glFramebufferTexture2DEXT(int target, int attachment, int textarget, int texture, int level) {}
    public void glFramebufferRenderbufferEXT(int target, int attachment, int renderbuffertarget, int renderbuffer) {}

    public int glCheckFramebufferStatusEXT(int target)
    {
        // Complete whatever is attached, where OpenGL checks the attachments.
        return GL_FRAMEBUFFER_COMPLETE_EXT;
    }

    public void glGenRenderbuffersEXT(int n, int[] renderbuffers, int offset)
    {
        genNames(n, renderbuffers, offset);
    }

    public void glDeleteRenderbuffersEXT(int n, int[] renderbuffers, int offset) {}
    public void glBindRenderbufferEXT(int target, int renderbuffer) {}
    public void glRenderbufferStorageEXT(int target, int internalformat, int width, int height) {}

    // shaders compile and link; a uniform gets a location the first time it is asked for

    public int glCreateShaderObjectARB(int shaderType)
    {
        return ++m_nLastName;
    }

    public void glShaderSourceARB(int shader, int count, String[] strings, IntBuffer lengths) {}
    public void glCompileShaderARB(int shader) {}

    public int glCreateProgramObjectARB()
    {
        return ++m_nLastName;
    }

    public void glAttachObjectARB(int program, int shader) {}
    public void glLinkProgramARB(int program) {}
    public void glUseProgramObjectARB(int program) {}
    public void glUseProgram(int program) {}

    public void glDeleteObjectARB(int object)
    {
        m_uniforms.remove(object);
    }

    public void glDeleteProgram(int program)
    {
        m_uniforms.remove(program);
    }

    /** Info logs are empty. */
    public void glGetObjectParameterivARB(int object, int pname, IntBuffer params)
    {
        params.put(params.position(), 0);
    }

    public void glGetInfoLogARB(int object, int maxLength, IntBuffer length, ByteBuffer infoLog)
    {
        length.put(length.position(), 0);
    }

    public void glGetProgramiv(int program, int pname, int[] params, int offset)
    {
        params[offset] = pname == GL_LINK_STATUS ? GL_TRUE : 0;
    }

    public void glGetProgramiv(int program, int pname, IntBuffer params)
    {
        params.put(params.position(), pname == GL_LINK_STATUS ? GL_TRUE : 0);
    }

    public void glGetProgramInfoLog(int program, int bufSize, IntBuffer length, ByteBuffer infoLog)
    {
        length.put(length.position(), 0);
    }

    public int glGetUniformLocation(int program, String name)
    {
        Map<String, Integer> locations = m_uniforms.computeIfAbsent(program, p -> new HashMap<String, Integer>());
        // Each new name gets the next location, 0, 1, 2 in order per program, and never -1, which
        // OpenGL gives for a name that is not an active uniform.
        return locations.computeIfAbsent(name, n -> locations.size());
    }

    public int glGetUniformLocationARB(int program, String name)
    {
        return glGetUniformLocation(program, name);
    }

    public void glUniform1i(int location, int v0) {}
    public void glUniform1iARB(int location, int v0) {}
    public void glUniform2i(int location, int v0, int v1) {}
    public void glUniform1f(int location, float v0) {}
}

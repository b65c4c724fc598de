/*
 * Keeps a registry of GL shader objects keyed by their source location and of linked programs
 * keyed by a caller-chosen name, built with the ARB shader-object calls. Shader creation reads
 * GLSL source from a file URI or a classpath resource, compiles it, prints any info log and caches
 * the ID. Program creation attaches the given shader IDs, links, and caches the program only when
 * linking succeeds. Each create call first checks the GL_ARB_shader_objects extension and then the
 * cache, so repeated requests return the same ID, and 0 means "none" throughout.
 */
package talraRix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.opengl.GL;

public class dlGLUShaderProgramManager
{
    public static final int SHADERLANGUAGE_GLSL = 0;
    public static final int SHADERLANGUAGE_NV = 0;
    public static final int SHADERLANGUAGE_ARB_ASM = 0;

    /**
     * Shader IDs are keyed by the URI or URL string they were loaded from, and program IDs by
     * name; dispose deletes every entry.
     */
    private HashMap<String, Integer> m_Shaders = new HashMap<String, Integer>();
    private HashMap<String, Integer> m_Programs = new HashMap<String, Integer>();

    int m_nGLSLVersion;

    private static dlGLUShaderProgramManager m_ShaderProgramManager;

    protected dlGLUShaderProgramManager()
    {
    }

    public static dlGLUShaderProgramManager getInstance()
    {
        if (m_ShaderProgramManager == null)
        {
            m_ShaderProgramManager = new dlGLUShaderProgramManager();
        }

        return m_ShaderProgramManager;
    }

    /**
     * Delete all shaders and programs.
     */
    public void dispose(GL gl)
    {
        // The context the objects were made in must be current. Programs are deleted before
        // shaders, and clearing the maps afterwards makes later lookups return 0, so the create
        // calls build fresh objects.
        Iterator<Integer> it = m_Programs.values().iterator();

        while (it.hasNext())
        {
            gl.glDeleteObjectARB(it.next().intValue());
        }

        it = m_Shaders.values().iterator();

        while (it.hasNext())
        {
            gl.glDeleteObjectARB(it.next().intValue());
        }

        m_Programs.clear();
        m_Shaders.clear();
    }

    /**
     * Returns 0 when nothing is cached under sName; callers treat 0 as a miss.
     */
    public int GetShader(String sName)
    {
        int nShader = 0;
        Integer i = m_Shaders.get(sName);

        if (i != null)
            nShader = i.intValue();

        return nShader;
    }

    public int GetProgram(String sName)
    {
        int nProgram = 0;
        Integer i = m_Programs.get(sName);

        if (i != null)
            nProgram = i.intValue();

        return nProgram;
    }

    /**
     * A zero ID or an empty name is ignored, so failed creations never enter the cache. An
     * existing entry under the same name is replaced without being deleted.
     */
    public void AddShader(String sName, int nShaderID)
    {
        if (nShaderID == 0 || sName.length() == 0)
            return;

        m_Shaders.put(sName, nShaderID);
    }

    public void AddProgram(String sName, int nProgramID)
    {
        if (nProgramID == 0 || sName.length() == 0)
            return;

        m_Programs.put(sName, nProgramID);
    }

    /**
     * Returns the program ID, or 0 if the extension is missing, creation fails, no nonzero shader
     * is given or linking fails. A program already cached under sProgramName is returned as is,
     * whatever shaders are passed.
     */
    public int CreateProgram(GL gl, String sProgramName, Vector<Integer> vShaders)
    {
        Enumeration<Integer> e;
        int nShader;
        int	nProgramID;
        boolean	bNoneSucceeded = true;

        if (!gl.isExtensionAvailable("GL_ARB_shader_objects"))
        {
            return 0;
        }

        nProgramID = GetProgram(sProgramName);

        if (nProgramID != 0)
        {
            return nProgramID;
        }

        nProgramID = gl.glCreateProgramObjectARB();

        if (nProgramID == 0)
        {
            return 0;
        }

        // Zero entries are skipped; e.g. {0, 7} attaches only shader 7 and still links.
        for (e = vShaders.elements(); e.hasMoreElements(); )
        {
            nShader = e.nextElement().intValue();

            if (nShader != 0)
            {
                gl.glAttachObjectARB(nProgramID, nShader);
                bNoneSucceeded = false;
            }
        }

        // Linking happens only when at least one shader was attached. A failed link sets
        // bNoneSucceeded again, so the cleanup below runs.
        if (!bNoneSucceeded)
        {
            int[] pResult = new int[1];

            gl.glLinkProgramARB(nProgramID);
            gl.glGetProgramiv(nProgramID, GL.GL_LINK_STATUS, pResult, 0);

            if (pResult[0] == GL.GL_TRUE)
                AddProgram(sProgramName, nProgramID);
            else
            {
                System.err.println("dlGLUShaderManager::CreateProgram(): error linking program " + sProgramName);
                bNoneSucceeded = true;
            }
        }

        // Reached with nothing attached or after a failed link: the log is printed, the program
        // object is deleted and 0 is returned, leaving the cache unchanged.
        if (bNoneSucceeded)
        {
            PrintProgramInfoLog(gl, sProgramName, nProgramID);
            gl.glDeleteProgram(nProgramID);
            nProgramID = 0;
        }

        return nProgramID;
    }

    /**
     * Note: the shader load itself occurs immediately.
     */
    public int CreateShaderFromURL(GL gl, int nShaderType, java.net.URL url, int nLanguage)
    {
        // A null URL gives 0. The URL becomes a URI through its string form, and bad syntax prints
        // a message and returns 0.
        if( url==null )
            return 0;

        int nShader = 0;

        try
        {
            nShader = CreateShaderFromURI(gl, nShaderType, new URI(url.toString()), nLanguage);
        }
        catch (URISyntaxException e)
        {
            System.out.println("dlGLUShaderProgramManager::CreateShaderFromURL: invalid URI syntax");
        }

        return nShader;
    }

    /**
     * Note: the shader load itself occurs immediately.
     */
    public int CreateShaderFromURI(GL gl, int nShaderType, URI uri, int nLanguage)
    {
        // The shader is cached under uri.toASCIIString(). new File(uri) accepts only an absolute
        // file: URI and throws IllegalArgumentException for anything else.
        int nShaderID;

        if (!gl.isExtensionAvailable("GL_ARB_shader_objects"))
        {
            return 0;
        }

        nShaderID = GetShader(uri.toASCIIString());

        if (nShaderID != 0)
        {
            return nShaderID;
        }

        // An nLanguage equal to SHADERLANGUAGE_GLSL loads GLSL source; any other value returns 0
        // without creating a shader.
        switch (nLanguage)
        {
            default:
                return 0;

            case SHADERLANGUAGE_GLSL:
            {
                File file = new File(uri);

                String[] pContents = TextFileRead(file);

                if (pContents == null)
                    return 0;

                nShaderID = gl.glCreateShaderObjectARB(nShaderType);

                gl.glShaderSourceARB(nShaderID, 1, pContents, null);
                // The source array can be dropped once uploaded, because glShaderSource copies the
                // strings into GL.
                pContents = null;

                gl.glCompileShaderARB(nShaderID);

                // Compile messages appear only through this printed log; the ID is cached and
                // returned after it.
                PrintInfoLog(gl, uri.toASCIIString(), nShaderID);

                AddShader(uri.toASCIIString(), nShaderID);
                return nShaderID;
            }
        }
    }

    /**
     * Follows the flow of CreateShaderFromURI, but reads the source through the resource URL's
     * stream and caches under url.toString(). A missing resource prints a stack trace and throws
     * RuntimeException, while a read IOException returns 0.
     */
    public int CreateShaderFromResource(GL gl, int nShaderType, String sResource, int nLanguage) throws RuntimeException
    {
        int nShaderID;

        if (!gl.isExtensionAvailable("GL_ARB_shader_objects"))
        {
            return 0;
        }

        // Resolved through this class's loader, so sResource must be an absolute path of the
        // form "/dir/file".
        java.net.URL url = dlGLUShaderProgramManager.class.getResource(sResource);

        if (url == null)
        {
            RuntimeException ex = new RuntimeException("dlGLUShaderProgramManager::CreateShaderFromResource(): url not found: url= " + sResource);
            ex.printStackTrace();
            throw ex;
        }

        nShaderID = GetShader(url.toString());

        if (nShaderID != 0)
        {
            return nShaderID;
        }

        switch (nLanguage)
        {
            default:
                return 0;

            case SHADERLANGUAGE_GLSL:
            {
                String[] pContents;
                pContents = new String[1];

                try {pContents[0] = inputStreamToString(url.openStream());}
                catch (java.io.IOException e) { return 0;}

                if (pContents[0] == null)
                    return 0;

                nShaderID = gl.glCreateShaderObjectARB(nShaderType);

                gl.glShaderSourceARB(nShaderID, 1, pContents, null);
                pContents = null;

                gl.glCompileShaderARB(nShaderID);

                PrintInfoLog(gl, url.toString(), nShaderID);

                AddShader(url.toString(), nShaderID);
                return nShaderID;
            }
        }
    }

    /**
     * Reads the whole file into a byte array sized from file.length(), decodes it with the
     * platform default charset and echoes the text to standard output. Returns the one-element
     * array that glShaderSourceARB takes, or null if the file is null, missing or unreadable.
     */
    public String[] TextFileRead(File file)
    {
        if( file==null )
            return null;

        FileInputStream    fin			= null;
        String				sFileContent= null;

        try
        {
            fin = new FileInputStream(file);
            byte[] fileContent;
            fileContent = new byte[(int)file.length()];
            fin.read(fileContent);
            sFileContent = new String(fileContent);
            System.out.println("File content : ");
            System.out.println(sFileContent);
        }
        catch (FileNotFoundException e)
        {
            System.out.println("File not found " + e);
        }
        catch (IOException ioe)
        {
            System.out.println("Exception while reading the file " + ioe);
        }

        if( sFileContent==null )
            return null;

        String[] pContents = new String[1];

        pContents[0] = sFileContent;

        return pContents;
    }

    /**
     * Appends 4096-byte chunks, each decoded on its own with the platform default charset. On an
     * IOException it prints a message and returns whatever was read so far.
     */
    public static String inputStreamToString(InputStream in)
    {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        try
        {
            for (int n; (n = in.read(b)) != -1;)
            {
                out.append(new String(b, 0, n));
            }
        }
        catch (IOException e)
        {
            System.out.println("inputStreamToString: read IOexception");
        }
        return out.toString();
    }

    /**
     * The reported log length counts the terminating null, so only a value above 1 means there is
     * text; a length of 1 is an empty log and nothing is printed.
     */
    public void PrintInfoLog(GL gl, String sFilename, int obj)
    {
        int		infologLength[] = new int[1];
        byte[]	pInfoLog;
        int		charsWritten[] = new int[1];

        pInfoLog = (byte[])null;

        gl.glGetObjectParameterivARB(obj, GL.GL_OBJECT_INFO_LOG_LENGTH_ARB, IntBuffer.wrap(infologLength));

        if (infologLength[0] > 1)
        {
            System.out.println("PrintInfoLog: sFileName= " + sFilename);
            pInfoLog = new byte[infologLength[0]];

            gl.glGetInfoLogARB(obj, infologLength[0], IntBuffer.wrap(charsWritten), ByteBuffer.wrap(pInfoLog));
            System.out.println("PrintInfoLog: " + new String(pInfoLog));
        }
    }

    /**
     * Same as PrintInfoLog, but through the program queries that report link messages; sFilename
     * only labels the output.
     */
    public void PrintProgramInfoLog(GL gl, String sFilename, int obj)
    {
        int		infologLength[] = new int[1];
        byte[]	pInfoLog;
        int		charsWritten[] = new int[1];

        pInfoLog = (byte[])null;

        gl.glGetProgramiv(obj, GL.GL_INFO_LOG_LENGTH, IntBuffer.wrap(infologLength));

        if (infologLength[0] > 1)
        {
            System.out.println("PrintProgramInfoLog: sFileName= " + sFilename);
            pInfoLog = new byte[infologLength[0]];

            gl.glGetProgramInfoLog(obj, infologLength[0], IntBuffer.wrap(charsWritten), ByteBuffer.wrap(pInfoLog));
            System.out.println("PrintProgramInfoLog: " + new String(pInfoLog));
        }
    }
}

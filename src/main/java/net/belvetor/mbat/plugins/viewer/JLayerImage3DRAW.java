/*
 * Loads a volume stored as a RAW file into a 3D image layer. load accepts only FileObject inputs
 * and hands them to loadFromFile. loadFromFile reads the file into an ImagePlus, builds the
 * layer's image data from it, names the layer after the file and sets up a 1D transfer function on
 * the GPU. When the OpenGL extension check passes, it also compiles a vertex and fragment shader
 * pair into a program that the layer keeps. The same GL object is passed to every step that
 * touches the GPU.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlGLTransferFunction;
import talraRix.util.dlGLUShaderProgramManager;

import ij.ImagePlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import net.belvetor.io.mbManagerIO;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

/**
 * JLayerImage3DRAW loads 3d-imagery in RAW-format <br>
 */
public class JLayerImage3DRAW extends JLayerImage3D
{
    public void load(GL gl, mbObject obj) throws    MalformedURLException, 
                                                    FileNotFoundException, 
                                                    UnknownHostException, 
                                                    GLException,
                                                    IOException,
                                                    DataFormatException,
                                                    InterruptedIOException,
                                                    Exception
    {
        // Only a FileObject supplies a path; any other mbObject subtype is rejected with an
        // exception that names its type description.
        if(obj instanceof FileObject)
        {
            loadFromFile(gl, (FileObject) obj);
        }
        else
        {
            throw new mbObjectException("Unsupported mbObject type " + obj.getTypeDescription());
        }
    }
    
    /*************************************************************************
     * loadFromFile <br>
     * <br>
     * Opens the file as RAW image, sets up the transfer function and, if the
     * required OpenGL extensions are present, the LUT shader program. <br>
     ************************************************************************/
    protected void loadFromFile(    GL gl, 
                                    FileObject file) 
                                    throws  MalformedURLException, 
                                            FileNotFoundException, 
                                            UnknownHostException, 
                                            IOException, 
                                            DataFormatException, 
                                            GLException,
                                            Exception,
                                            InterruptedIOException
    {
        String sFile = file.getFullPathFileName();
        getActiveAxis();
       
        // openAsRAW turns the full path into an ImagePlus, which is stored on the layer and then
        // passed with gl to loadFromImagePlus.
        ImagePlus img = mbManagerIO.getInstance().openAsRAW(sFile);
        this.setImagePlus(img);
        loadFromImagePlus(gl, img);
        // The layer name is the last path element only, so "/data/head.raw" becomes "head.raw".
        this.setName(new File(sFile).getName());
        
        // The source FileObject is kept as the layer's object.
        m_mbObject = file;
        
        this.setTransferFunction1D(new dlGLTransferFunction(255));
        //*** load texture
        dlGLTexture3DParameters TextureParams = new dlGLTexture3DParameters();
        // These four calls run in order: allocate the texture on gl, apply the preset from
        // getPresetTransferFunction, recompute the texels, then copy them to video memory, so the
        // upload carries the preset's values.
        this.getTransferFunction1D().LoadTransferFuncTexture(gl, TextureParams);
        this.getTransferFunction1D().SetPresetTransferFunc(getPresetTransferFunction());
        this.getTransferFunction1D().UpdateTransferFuncTexels();
        this.getTransferFunction1D().UpdateTransferFuncToVideoMemory(gl);
        
        if(this.getTransferFunction1D()!=null)
        {
            // Collects the IDs of the compiled shaders so CreateProgram can link them together.
            Vector<Integer> shaders = new Vector<Integer>();
            Integer shader;
            // If the check fails, no program is built and setShaderProgram is not called, so the
            // layer keeps its previous shader program.
            if(CheckOpenGLExtensions(gl))
            {
                //*** load vertex shader
                String shaderName = "image2d_LUT_contrast_brightness.vert";
                // Both shaders load as classpath resources from the same folder; their names
                // differ only in the .vert and .frag suffix.
                String shaderPath = new StringBuilder("/talraRix/resources/shaders/").append(shaderName).toString();
                shader = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_VERTEX_SHADER, shaderPath, 0);
                shaders.add(shader);
                
                //*** load fragment shader
                shaderName = "image2d_LUT_contrast_brightness.frag";
                shaderPath = new StringBuilder("/talraRix/resources/shaders/").append(shaderName).toString();
                shader = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_FRAGMENT_SHADER, shaderPath, 0);
                shaders.add(shader);
    
                //*** create shader program
                int shaderProgramID = dlGLUShaderProgramManager.getInstance().CreateProgram(gl, "image2d_LUT_contrast_brightness",  shaders);
                //*** assign shader program to layer internal
                this.setShaderProgram(shaderProgramID);
            }
        }
    }
}

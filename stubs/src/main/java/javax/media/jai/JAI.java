/*
 * Replacement for Java Advanced Imaging, which no registry serves: the "fileload" and
 * "filestore" operations, done by ImageIO.
 */
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class JAI
{
    /** "fileload": the image of the file named by the parameter. */
    public static RenderedOp create(String operation, Object parameter)
    {
        // Any other operation throws here, whereas JAI offers many more.
        if (!operation.equalsIgnoreCase("fileload"))
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        try
        {
            java.awt.image.BufferedImage image = ImageIO.read(new File((String) parameter));
            if (image == null)
                throw new IOException("No reader for " + parameter);
            return new RenderedOp(image);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** "filestore": writes the image to the file in the format (TIFF if null). */
    public static RenderedOp create(String operation, Object image, Object file, Object format)
    {
        if (!operation.equalsIgnoreCase("filestore"))
            throw new IllegalArgumentException("Unsupported operation: " + operation);
        try
        {
            String name = (format == null) ? "tiff" : (String) format;
            if (!ImageIO.write((RenderedImage) image, name, new File((String) file)))
                throw new IOException("No writer for " + name);
            return new RenderedOp((RenderedImage) image);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Replacement for Java Advanced Imaging, which no registry serves: the result of an operation.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

public class RenderedOp
{
    private final RenderedImage _image;

    RenderedOp(RenderedImage image)
    {
        _image = image;
    }

    public BufferedImage getAsBufferedImage()
    {
        if (_image instanceof BufferedImage)
            return (BufferedImage) _image;
        BufferedImage copy = new BufferedImage(_image.getColorModel(),
                _image.copyData(null), _image.getColorModel().isAlphaPremultiplied(), null);
        return copy;
    }
}

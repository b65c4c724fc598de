package edu.ucla.loni.ucf;

import java.awt.image.DataBuffer;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * The contours of one UCF level: DataBuffers with one bank per tuple value (x, y, z and any data
 * values) and one element per point.
 */
public class UcfContourSet extends Vector<DataBuffer> {
    private static final long serialVersionUID = 1L;

    private float _levelNumber;

    public UcfContourSet(float levelNumber) {
        _levelNumber = levelNumber;
    }

    public float getLevelNumber() {
        return _levelNumber;
    }

    /**
     * @return the lines that open the level in a UCF file, starting with a line break.
     */
    public String toHeaderString(NumberFormat format) {
        // The number's text depends on the given format. The string ends without a line break, so
        // the caller supplies the next one.
        return "\n<level number=>\n" + format.format(_levelNumber);
    }
}

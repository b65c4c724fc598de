package edu.ucla.loni.ucf;

import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;

import java.awt.image.DataBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a UCF contour file: the header (width, height, x/y/z ranges, number of
 * levels), its "#" comment lines and one contour set per level.
 */
public class Ucf {
    /** Values per contour point: x, y and z. */
    public static final int TUPLE_SIZE = 3;

    private int _width;
    private int _height;
    private int _levels;
    private float _xmin, _xmax, _ymin, _ymax, _zmin, _zmax;
    /**
     * Whole "#" lines, each ended by a line separator. toHeaderString writes them right after the
     * width value.
     */
    private StringBuffer _comments = new StringBuffer();
    private List<UcfContourSet> _contourSets = new ArrayList<UcfContourSet>();
    /**
     * Formats the x, y and z ranges in toHeaderString; setFormatter replaces it.
     */
    private NumberFormat _formatter = ShapeAsciiWriter.getFormat();

    public Ucf() {
    }

    /**
     * levels is only the declared count; contour sets are added separately.
     */
    public Ucf(int width, int height, int levels, float xmin, float xmax, float ymin, float ymax,
            float zmin, float zmax) {
        _width = width;
        _height = height;
        _levels = levels;
        _xmin = xmin;
        _xmax = xmax;
        _ymin = ymin;
        _ymax = ymax;
        _zmin = zmin;
        _zmax = zmax;
    }

    public int getWidth() { return _width; }
    public int getHeight() { return _height; }
    /** @return the number of levels the header declares. */
    public int getLevels() { return _levels; }
    public float getXmin() { return _xmin; }
    public float getXmax() { return _xmax; }
    public float getYmin() { return _ymin; }
    public float getYmax() { return _ymax; }
    public float getZmin() { return _zmin; }
    public float getZmax() { return _zmax; }

    public void setWidth(int width) { _width = width; }
    public void setHeight(int height) { _height = height; }
    public void setLevels(int levels) { _levels = levels; }
    public void setXmin(float xmin) { _xmin = xmin; }
    public void setXmax(float xmax) { _xmax = xmax; }
    public void setYmin(float ymin) { _ymin = ymin; }
    public void setYmax(float ymax) { _ymax = ymax; }
    public void setZmin(float zmin) { _zmin = zmin; }
    public void setZmax(float zmax) { _zmax = zmax; }

    /**
     * Adds a comment line; the text is what follows the "#".
     */
    public void addComment(String comment) {
        _comments.append("#").append(comment).append(System.getProperty("line.separator"));
    }

    /**
     * @param comments whole "#" lines, each ended by a line separator
     */
    public void setComments(StringBuffer comments) {
        // The buffer is kept as given, so later appends to it by the caller appear in the header.
        _comments = comments;
    }

    public StringBuffer getComments() {
        return _comments;
    }

    public void addContourSet(UcfContourSet contourSet) {
        _contourSets.add(contourSet);
    }

    public UcfContourSet getUcfContourSet(int index) {
        return _contourSets.get(index);
    }

    /**
     * @return the number of contour sets held, or, while none is held, the number of levels the
     * header declares (what a reader is to find).
     */
    public int getNumberOfContourSets() {
        return _contourSets.isEmpty() ? _levels : _contourSets.size();
    }

    public int getNumberOfContours(int setIndex) {
        return _contourSets.get(setIndex).size();
    }

    public DataBuffer getContour(int setIndex, int contourIndex) {
        return _contourSets.get(setIndex).get(contourIndex);
    }

    public float[] getLevelNumbers() {
        // One entry per held contour set, in the order added. The array is empty while none is
        // held, whatever the declared levels.
        float[] levelNumbers = new float[_contourSets.size()];
        for (int i = 0; i < levelNumbers.length; i++)
            levelNumbers[i] = _contourSets.get(i).getLevelNumber();
        return levelNumbers;
    }

    public void setFormatter(NumberFormat formatter) {
        _formatter = formatter;
    }

    /**
     * @return the header clauses of a UCF file, the comment lines after the width, with no line
     * break at the end.
     */
    public String toHeaderString() {
        String newline = "\n";
        // Width 256 with no comments begins "<width=>\n256\n<height=>\n". Each value sits on the
        // line after its tag, and the levels value comes from getNumberOfContourSets.
        return "<width=>" + newline + _width + newline + _comments
                + "<height=>" + newline + _height + newline
                + "<xrange=>" + newline + _formatter.format(_xmin) + " " + _formatter.format(_xmax) + newline
                + "<yrange=>" + newline + _formatter.format(_ymin) + " " + _formatter.format(_ymax) + newline
                + "<zrange=>" + newline + _formatter.format(_zmin) + " " + _formatter.format(_zmax) + newline
                + "<levels>" + newline + getNumberOfContourSets();
    }
}

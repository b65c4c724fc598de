/*
 * Reads and writes parameter blocks as space-separated text lines. read checks the block header,
 * then calls readParameter once per declared parameter; each call reads a name, version and count
 * line and then that many floats, which may span several lines. write prints the header and calls
 * write(Parameter) for each entry, which wraps values near 80 columns. All reading goes through
 * _readLine, which skips comment, empty and space-led lines and strips a trailing comment.
 */
package edu.ucla.loni.ccb.parameterization;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Simple parameter block IO. The format is:
 * 
 * <pre>
 *   ParameterBlock NUM_PARAMETERS
 *   NAME VERSION NUM_PARAMS
 *   PARAM*
 *   NAME VERSION NUM_PARAMS
 *   PARAM*
 * </pre>
 * 
 * where <b>NUM_PARAMETERS</b> is the number of parameters in the block,
 * <b>NUM_PARAMS</b> is the number of floating point values of a parameter,
 * <b>NAME</b> is the unique name of the parameterizable function,
 * <b>VERSION</b> is the version number of the parameter format and
 * <b>PARAM</b> is the floating point values separated by spaces and line
 * breaks. Lines starting with '#' are comments.
 */
public class ParameterBlockIO {
    public static final String PARAMETER_BLOCK = "ParameterBlock";
    public static final String COMMENT = "#";

    private static final String SPACE = " ";
    /**
     * Output lines are wrapped before a value would push the running width to this many
     * characters; the same value also caps the first array allocation when reading.
     */
    private static final int LINE_WIDTH = 80;

    private static final int PARAM_NAME_INDEX = 0;
    private static final int PARAM_VERSION_INDEX = 1;
    private static final int PARAM_NUM_INDEX = 2;

    private static final int BLOCK_NAME_INDEX = 0;
    private static final int BLOCK_NUM_INDEX = 1;

    /**
     * Token counts of a parameter header (name, version, count) and of the block header (keyword,
     * count).
     */
    private static final int NUM_PARAM_HEADER = 3;
    private static final int NUM_BLOCK_HEADER = 2;

    public static ParameterBlock read (BufferedReader reader) 
            throws IOException {
        String[] blockName = _readLine(reader);
        if (blockName.length != NUM_BLOCK_HEADER) {
            throw new IOException("Expected a header line of "
                    + NUM_BLOCK_HEADER + " tokens, but found "
                    + blockName.length);
        }
        if (!blockName[BLOCK_NAME_INDEX].equals(PARAMETER_BLOCK)) {
            throw new IOException("Expected the header token " + PARAMETER_BLOCK
                    + " but found " + blockName[BLOCK_NAME_INDEX]);
        }
        // A non-numeric count makes parseInt throw NumberFormatException rather than IOException.
        int num = Integer.parseInt(blockName[BLOCK_NUM_INDEX]);
        if (num <= 0) {
            throw new IllegalArgumentException(
                    "Expected at least one parameter, not " + num);
        }

        ParameterBlock blocks = new ParameterBlock();
        // Parameters are read in file order and appended, so the block keeps their order.
        for (int i = 0; i < num; i++) {
            Parameter def = readParameter(reader);
            blocks.add(def);
        }
        return blocks;
    }

    public static Parameter readParameter (BufferedReader reader) 
            throws IOException {
        String[] header = _readLine(reader);
        if (header.length != NUM_PARAM_HEADER) {
            throw new IOException("Expected four tokens on parameter block "
                    + "header line.");
        }
        String name = header[PARAM_NAME_INDEX];
        String version = header[PARAM_VERSION_INDEX];
        // A count of zero reads no values.
        int num = Integer.parseInt(header[PARAM_NUM_INDEX]);

        float[] parameters = _readArray(reader, num);

        return new Parameter(name, version, parameters);
    }

    public static void write (ParameterBlock block, OutputStream os) 
            throws IOException {

        // Print the block header
        if (block.size() == 0) {
            throw new IllegalArgumentException(
                    "Expected at least one parameter in the block.");
        }
        // Autoflush pushes each println through to os at once; each per-parameter write opens its
        // own PrintStream on the same os.
        PrintStream ps = new PrintStream(os, true);
        ps.println(PARAMETER_BLOCK + SPACE + block.size());

        // Print all of the parameters.
        Iterator i = block.iterator();
        while (i.hasNext()) {
            Parameter def = (Parameter) i.next();
            write(def, os);
        }
    }

    public static void write (Parameter def, OutputStream os) 
            throws IOException {
        PrintStream ps = new PrintStream(os, true);
        ps.println(def.getName() + SPACE + def.getVersion() + SPACE
                + def.getFloatParameters().length);
        _writeArray(ps, def.getFloatParameters());
    }

    private static void _writeArray (PrintStream os, float[] array) {
        int col = 0;
        for (int i = 0; i < array.length; i++) {
            // Float.toString gives forms such as 0.5 or 1.0E-5, and each token keeps its trailing
            // space, which counts toward the width.
            String tok = new Float(array[i]).toString() + SPACE;
            col += tok.length();
            // With a width of 80, a token that would bring the running count to 80 or more starts
            // a new line, and the count restarts from zero.
            if (col >= LINE_WIDTH) {
                os.println();
                col = 0;
            }
            os.print(tok);
        }
        os.println();
    }

    private static void _readArray (BufferedReader reader, float[] array)
            throws IOException {
        int cnt = 0;
        while (true) {
            String[] line = _readLine(reader);
            for (int j = 0; j < line.length; j++) {
                if (line[j] == null) {
                    throw new IOException("End of file reached unexpectedly.");
                }
                array[cnt++] = (new Float(line[j])).floatValue();
                if (cnt >= array.length)
                    return;
            }
        }
    }

    private static float[] _readArray (BufferedReader reader, int num)
            throws IOException {
        // Starts with at most 80 entries and grows only as values actually arrive, so a huge
        // declared count does not allocate up front.
        float[] array = new float[Math.min(num, LINE_WIDTH)];
        if (num == 0)
            return array;
        int cnt = 0;
        while (true) {
            String[] line = _readLine(reader);
            for (int j = 0; j < line.length; j++) {
                if (line[j] == null) {
                    throw new IOException("End of file reached unexpectedly.");
                }
                float value = (new Float(line[j])).floatValue();
                if (cnt == array.length) {
                    // Grows to twice the filled size plus one, capped at num: for num 200 the
                    // capacity goes 80, 161, 200.
                    array = Arrays.copyOf(array,
                            (int) Math.min((long) num, 2L * cnt + 1));
                }
                array[cnt++] = value;
                // Returns as soon as num values are read; any further tokens on that line are
                // ignored, and the next line is left for the next header.
                if (cnt >= num)
                    return array;
            }
        }
    }

    private static String[] _readLine (BufferedReader reader) 
            throws IOException {
        String line = reader.readLine();
        // Lines starting with '#', empty lines and lines starting with a space are all skipped, so
        // indented lines are never read.
        while (line != null
                && (line.startsWith(COMMENT) || line.length() == 0 || line
                        .startsWith(SPACE))) {
            line = reader.readLine();
        }
        if (line == null) {
            throw new IOException("End of file reached unexpectedly.");
        }
        // Text after the first '#' is dropped and the rest is split on single spaces, so two
        // adjacent spaces yield an empty token.
        return ((line.split(COMMENT))[0]).split(SPACE);
    }
}

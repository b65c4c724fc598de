/*
 * Reads and writes float matrices as text, one row per line; readFloatArray2D reads back what
 * writeArray prints.
 */
package edu.ucla.loni.ccb.discretedata.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Two-dimensional float arrays as text: one row a line, values separated by white space. Empty
 * lines and lines starting with "#" are skipped.
 */
public class ArrayIO {

    public static float[][] readFloatArray2D(BufferedReader reader) throws IOException {
        List<float[]> rows = new ArrayList<float[]>();
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming first lets indented comment lines be skipped and keeps split from producing
            // an empty leading token.
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            String[] tokens = line.split("\\s+");
            // Each row takes its own token count, so the result may be ragged.
            float[] row = new float[tokens.length];
            try {
                for (int i = 0; i < tokens.length; i++)
                    row[i] = Float.parseFloat(tokens[i]);
            } catch (NumberFormatException nfe) {
                // One bad token rejects the whole line, and the error names that line.
                throw new IOException("Not a row of numbers: " + line);
            }
            rows.add(row);
        }
        // Input with no data lines gives an array of zero rows.
        return rows.toArray(new float[rows.size()][]);
    }

    public static void writeArray(float[][] array, PrintStream stream) {
        for (int r = 0; r < array.length; r++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < array[r].length; c++)
                line.append(c == 0 ? "" : " ").append(array[r][c]);
            stream.println(line);
        }
        stream.flush();
    }
}

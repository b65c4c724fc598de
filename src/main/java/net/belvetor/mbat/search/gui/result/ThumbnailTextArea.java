package net.belvetor.mbat.search.gui.result;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text area whose preferred size is exactly the bounding box of its word-wrapped text, measured
 * with the current font.
 */
public class ThumbnailTextArea extends JTextArea {
    
    private int wrapLen;
    
    /**
     * These values are computed in setText. The width only ever grows, so after a shorter text is
     * set it keeps the widest line seen so far.
     */
    private int fontMetricsWidth = 0;
    private int fontMetricsHeight = 0;
    
    /**
     * Returns a text area that automatically wraps text, with a default
     * wrap length of 60.
     */
    public ThumbnailTextArea(String text) {
        // super() calls no overridden setText, so wrapLen is set before the first wrap below.
        super();
        wrapLen = 60;
        setText(text);
    }
    
    /**
     * Does not re-wrap the current text; the new length applies from the next setText.
     */
    public void setLineLength(int wrapLen) {
        this.wrapLen = wrapLen;
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(fontMetricsWidth, fontMetricsHeight);
    }
    
    @Override
    public void setText(String text) {
        
        // The font metric is the absolute width,height required for the
        // wrapped text, which is not available until the the wrap length
        // is set.
        FontMetrics fontMetrics = getFontMetrics(this.getFont());

        // The text goes into a fresh document so the old content is replaced, not appended.
        PlainDocument doc = new PlainDocument();
        
        // vector of strings to display
        Vector<String> lineList = wrapWords(text, wrapLen);
        
        // wrapWords never returns null, but a null text throws a NullPointerException at split.
        if (lineList == null) {
            return;
        }
        
        // Height is one font line per wrapped line. For example, 3 lines at a font height of 15
        // give 45.
        fontMetricsHeight = fontMetrics.getHeight() * lineList.size();
        
        // get the width of the longest string
        try {  
            Iterator<String> iterator = lineList.iterator();
            while (iterator.hasNext()) {
                String currentLine = iterator.next();
                
                if (fontMetricsWidth < fontMetrics.stringWidth(currentLine)) {
                    fontMetricsWidth = fontMetrics.stringWidth(currentLine);
                }
                doc.insertString(doc.getLength(), currentLine, null);
            }
            
        } catch (BadLocationException ex) {
            System.err.println("Error forming thumbnail text area: "
                    + ex.getMessage());
        }
        super.setDocument(doc);
    }
    
    /**
     * Splits the string into lines of at most wrapLen characters, breaking
     * words longer than the wrap length across several lines.
     */
    private static Vector<String> wrapWords(String origStr, int wrapLen) {
       
        // A leading whitespace run yields an empty first word. That word is appended as a lone
        // space.
        String[] words = origStr.split("\\s+");
        StringBuffer line = new StringBuffer();
        Vector<String> lines = new Vector<String>();
        
        for (String word : words) {
            
            // Words of wrapLen characters or more get lines of their own and never share a line
            // with shorter words.
            if (word.length() >= wrapLen) {
                // write the current line
                if (line.length() > 0) {
                    line.append('\n');
                    lines.add(line.toString());
                    line.delete(0, line.length());
                }
                
                // LONG WORD !!!!
                if (word.length() == wrapLen) {
                    // the word is exactly the length of a wrap
                    lines.add(word+"\n");
                    
                } else {
                
                    // write previous line
                    if (line.length() > 0) {
                        line.append('\n');
                        lines.add(line.toString());
                        line.delete(0, line.length());
                    }
                    
                    // write word across many lines
                    int wordIndex = 0;
                    int origLen = word.length();
                    
                    while (wordIndex < origLen) {
                        int endPos = Math.min(origLen, wordIndex+wrapLen);

                        // Each chunk holds at most wrapLen characters. For example, a
                        // 130-character word with wrapLen 60 gives chunks of 60, 60 and 10.
                        lines.add(word.substring(wordIndex, endPos)+" \n");
                        wordIndex += wrapLen;
                    }
                    
                    // line was emptied above, so this branch is never taken.
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                }
            } else {
                // Breaks when the words plus the new word reach wrapLen, so a line holds fewer
                // than wrapLen characters before its trailing space.
                if ((line.length() + word.length()) >= wrapLen) {
                    line.append('\n');
                    lines.add(line.toString());
                    line.delete(0, line.length());
                }
                
                line.append(word);
                line.append(' ');
            }
        }
        
        // The last line has no trailing newline.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        
        return lines;
    }
}

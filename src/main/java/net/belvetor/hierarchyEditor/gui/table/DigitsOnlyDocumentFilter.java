/*
 * Strips every non-digit from typed or pasted text before it reaches the document, so "a1b2"
 * inserts as "12"; removals pass unfiltered.
 */
package net.belvetor.hierarchyEditor.gui.table;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only the digits 0-9 into a document; other characters are dropped.
 */
public class DigitsOnlyDocumentFilter extends DocumentFilter {

	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
			throws BadLocationException {
		super.insertString(fb, offset, digits(text), attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
			throws BadLocationException {
		super.replace(fb, offset, length, digits(text), attrs);
	}

	private static String digits(String text) {
		// Null passes through unchanged; text with no digits becomes empty, so nothing is
		// inserted.
		return text == null ? null : text.replaceAll("[^0-9]", "");
	}
}

/*
 * Modal dialog that lists the names from an AtlasTable, one per line, and lets the user pick one
 * by clicking or with the arrow keys. The mouse and key handlers keep selLine equal to the line
 * that holds the caret, and they highlight that whole line. Because the names are joined with
 * single newlines and the area does not wrap, that line number is also the table row index. Enter
 * or OK clears cancelled before disposing, while Escape, Cancel or closing the window leave it
 * set, so getSelectedItem gives the row or -1 once the dialog closes.
 */
package org.taltenor.mbat.plugins.viewer;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class AtlasSelectionDialog extends JDialog implements MouseListener, KeyListener {
    protected static int frameHDim = 330;
    protected static int frameVDim = 200;
    /**
     * Stays true unless the user confirms with OK or Enter, so any other way of closing counts as
     * a cancel.
     */
    protected boolean     cancelled  = true; 
    protected int         selLine    = 0;
    protected JTextArea   nameList   = null;
    protected AtlasTable  dataList   = null;
    protected JButton     ok         = null;
    protected JButton     cancel     = null;

    public AtlasSelectionDialog(JFrame app, String name, AtlasTable datasets) {
        super(app, name, true);
        setLayout(new GridBagLayout());
        setResizable(false);
        setAlwaysOnTop(true);
  
        dataList = datasets;

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        GraphicsConfiguration gc = this.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        // Centres the dialog on its screen. On a 1920 by 1080 screen, h = (1920 - 330) / 2 = 795
        // and v = (1080 - 200) / 2 = 440.
        int h = (bounds.width - frameHDim)/2;
        int v = (bounds.height - frameVDim)/2;
        setBounds(h, v, frameHDim, frameVDim);
        Font controlFont = new Font("SanSerif", Font.BOLD, 12);
        getFontMetrics(controlFont);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;

        String work = "These data sets are available:";
        JLabel jl = new JLabel(work);
        jl.setFont(controlFont);
        // Row 0 holds the label across three columns, the list takes rows 1 to 3, and the buttons
        // sit on row 4 in columns 0 and 1.
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridheight = 1; gbc.gridwidth = 3;
        gbc.weightx = 1.0; gbc.weighty = 1.0;
        add(jl, gbc);

        nameList = new JTextArea();
        nameList.setFont(controlFont);
        nameList.addMouseListener(this);
        nameList.addKeyListener(this);

        JScrollPane sp = new JScrollPane(nameList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gbc.gridy++; gbc.gridheight = 3; gbc.fill = GridBagConstraints.BOTH;

        for (int i = 0; i < datasets.size(); i++) {
            // Newlines go only between names, so line i of the text is row i of the table.
            nameList.append((i > 0 ? "\n" : "") + datasets.getName(i));
        }
        add(sp, gbc);
        nameList.setCaretPosition(0);
        // Starts with the first name highlighted. The table must hold at least one row, since
        // getName(0) is read here.
        nameList.moveCaretPosition(datasets.getName(0).length());
        try { 
            selLine = nameList.getLineOfOffset(0); 
        } 
        catch (BadLocationException e) { } // skipcq: JAVA-W0133

        cancel = new JButton("Cancel");
        cancel.setFont(controlFont);
        cancel.addMouseListener(this);
        cancel.addKeyListener(this);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridy += 3;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.NONE;
        add(cancel, gbc);

        ok = new JButton("OK");
        ok.setFont(controlFont);
        ok.addMouseListener(this);
        ok.addKeyListener(this);
        gbc.gridx = 1;
        gbc.gridwidth = 1;
        add(ok, gbc);
    }

    public int getSelectedItem() {
        // Overwrites selLine, so after a cancel every later call also returns -1.
        if (cancelled) { selLine = -1; }
        return selLine;
    }

    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_ESCAPE) {
            setVisible(false);
            dispose();
        }
        else if (code == KeyEvent.VK_ENTER) {
            cancelled = false;
            setVisible(false);
            dispose();
        }
        else if (code != KeyEvent.VK_DOWN && code != KeyEvent.VK_UP) { e.consume(); }
    }
    public void keyReleased(KeyEvent e) {
        int code = e.getKeyCode();
        // Runs on release, after the caret has moved to the new line, and then selects that whole
        // line with the caret left at its start.
        if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP) {
            try { 
                int caret = nameList.getCaretPosition();
                selLine = nameList.getLineOfOffset(caret);
                int start = nameList.getLineStartOffset(selLine);
                int end = nameList.getLineEndOffset(selLine);
                nameList.setCaretPosition(end);
                nameList.moveCaretPosition(start);
            } 
            catch (BadLocationException e1) { } // skipcq: JAVA-W0133
        }
    }
    public void keyTyped(KeyEvent e) {
        // A key typed while a button has focus confirms (OK) or cancels, the same as a click on
        // that button.
        if (e.getSource() == ok) {
            cancelled = false;
            setVisible(false);
            dispose();
        }
        else if (e.getSource() == cancel) {
            setVisible(false);
            dispose();
        }
        else if (e.getSource() == nameList) {
            System.out.println("keyTyped event in nameList");
            // Consumed so typed characters are not inserted, after which the caret's line is
            // selected again from start to end.
            e.consume();
            try { 
                int caret = nameList.getCaretPosition();
                selLine = nameList.getLineOfOffset(caret);
                int start = nameList.getLineStartOffset(selLine);
                nameList.setCaretPosition(start);
                int end = nameList.getLineEndOffset(selLine);
                nameList.moveCaretPosition(end);
            } 
            catch (BadLocationException ex) { ex.printStackTrace(); }
        }
        else { e.consume(); }
    }

    public void mouseClicked(MouseEvent e) {
        Object eventSrc = e.getSource();
        // The buttons act through mouse clicks rather than action listeners, and only OK clears
        // cancelled.
        if (eventSrc == ok) {
            cancelled = false;
            setVisible(false);
            dispose();
        }
        else if (eventSrc == cancel) {
            setVisible(false);
            dispose();
        }
        else if (eventSrc == nameList) {
            try { 
                int caret = nameList.getCaretPosition();
                // The click has already placed the caret, so its line becomes the selection and
                // selLine becomes the chosen row.
                selLine = nameList.getLineOfOffset(caret);
                int start = nameList.getLineStartOffset(selLine);
                nameList.setCaretPosition(start);
                int end = nameList.getLineEndOffset(selLine);
                nameList.moveCaretPosition(end);
            } 
            catch (BadLocationException ex) { ex.printStackTrace(); }
        }
    }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e)  { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
}

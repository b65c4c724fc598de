/*
 * Shows a color swatch beside a read-only text field holding the color in hex, and follows a color
 * selection model by handling its change events. The text is Integer.toHexString of the packed
 * ARGB value from getRGB, alpha first, so an opaque pure red reads ffff0000.
 */
package net.belvetor.hierarchyEditor.gui.table;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorPreviewPanel extends JPanel
                               implements ChangeListener {

    private JPanel colorPanel;

    private JTextField textField = new JTextField();

    public ColorPreviewPanel(Color initColor) {
        textField.setBorder(null);
        textField.setEditable(false);
        textField.setText(Integer.toHexString(initColor.getRGB()));

        colorPanel = new JPanel();
        colorPanel.setBorder(new LineBorder(Color.BLACK));
        colorPanel.setSize(40, 20);
        colorPanel.setBackground(initColor);

        
        // Five columns and five rows: the 80dlu swatch spans the three inner rows, and the text
        // field sits in the middle 12dlu row of the 40dlu column.
        FormLayout layout = new FormLayout(
                "5dlu, 80dlu, 5dlu, fill:40dlu, 5dlu",
                "5dlu, 4dlu, 12dlu, 4dlu, 5dlu");

        PanelBuilder previewPanel = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        previewPanel.add(colorPanel, cc.xywh(2,2,1,3));
        previewPanel.add(textField, cc.xy(4,3));
        
        this.add(previewPanel.getPanel());        
    }

    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();

        // Events from any other source are ignored; the swatch is repainted only after the text
        // has been set.
        if (source instanceof ColorSelectionModel) {
            Color newColor = ((ColorSelectionModel) source)
                    .getSelectedColor();

            try {
                textField.setText(Integer.toHexString(newColor.getRGB()));
            } catch (NumberFormatException ex) {
                String msg = "Color value must be specified as an integer value";
                JOptionPane.showMessageDialog(this, 
                        msg, "Color Input Error",
                        64);
                
                return;
            }
            colorPanel.setBackground(newColor);
        }
    }
}

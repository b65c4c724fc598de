/*
 * Text field bound to one SearchParam: each insert, removal or attribute change in its document
 * copies the whole current text into that parameter as its user-provided value, so getSearchParam
 * returns the parameter already holding what was typed.
 */
package net.belvetor.mbat.search.gui.search;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.belvetor.mbat.search.metadata.SearchParam;

public class
SearchParamTextField
extends JTextField
{

    private SearchParam thisParam;
    private SearchParamTextField thisTextField;

    public
    SearchParamTextField(SearchParam param)
    {
        thisTextField = this;
        thisParam = param;

        this.getDocument().addDocumentListener(new DocumentListener() {
            public void
            insertUpdate(DocumentEvent e)
            {
                // Reads the full text rather than the event's range, so the value matches the
                // field whatever the edit was.
                thisParam.setUserProvidedValue(thisTextField.getText());
            }

            public void
            removeUpdate(DocumentEvent e)
            {
                thisParam.setUserProvidedValue(thisTextField.getText());
            }

            public void
            changedUpdate(DocumentEvent e)
            {
                thisParam.setUserProvidedValue(thisTextField.getText());
            }
        });
        // An empty border replaces the look-and-feel border.
        this.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * returns the internal SearchParam instance of this text field with the
     * user provided value
     *
     */
    public SearchParam
    getSearchParam()
    {
        return thisParam;
    }
}

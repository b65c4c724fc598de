package net.belvetor.mbat.search.gui.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.DependencyListener;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.UMDDependency;

/** The SearchParamPanel class displays a label for a root search parameter,
 *  followed by a chain of combo boxes for its nested child parameters and,
 *  where needed, a text field.
 */
public class
SearchParamPanel
extends JPanel
{
    private static int LABEL_DLU_LENGTH = 68;
    private static int COMP_DLU_LENGTH = 85;
    private static int SEP_DLU_LENGTH = 3;
    /**
     * Caps the number of combo boxes in the chain. buildPanel makes this many separator and
     * component column pairs, and one more for a text field after a full chain.
     */
    private static int MAX_COUNT = 3;

    // panel_dlu_length = compPanelLength + max_count * (compPanelLength +
    // sepPanelLength)
    public static int PANEL_DLU_LENGTH = COMP_DLU_LENGTH + MAX_COUNT * (COMP_DLU_LENGTH + SEP_DLU_LENGTH);

    private Vector<DocumentListener> docListeners;
    private Vector<DependencyListener> dependencyListeners;
    private ActionListener comboBoxListener;
    private DependencyListener dependListener;

    private SearchParamTextField currentTextField;

    /* list to maintain our combo box sequence */
    private Vector<JComponent> componentList;

    private SearchParam rootParam;

    private JLabel paramLabel;

    /**
     * Lets the inner listener classes rebuild this panel.
     */
    private SearchParamPanel thisPanel;

    public
    SearchParamPanel(SearchParam rootParam)
    {
        this.rootParam = rootParam;
        thisPanel = this;
        comboBoxListener = new ComboBoxListener();
        dependListener = new DependListener();
        componentList = new Vector<JComponent>();
        docListeners = new Vector<DocumentListener>();
        dependencyListeners = new Vector<DependencyListener>();

        /* use the param label for the panel */
        paramLabel = new JLabel(rootParam.getDesc());
        paramLabel.setFont(Constants.FONT_SMALL);
        paramLabel.setForeground(Constants.FONT_COLOR);
        paramLabel.setOpaque(false);

        // Select type 2 builds a chain of combo boxes. Any other type builds a single component
        // from createComponent.
        if (rootParam.getSelectType() == 2) {
            /* add the combo box and process it to add subsequent combo boxes
             */
            SearchParam[] childParams = rootParam.getChildArray();
            if (childParams != null) {
                DepComboBox comboBox = new DepComboBox(childParams, false);
                if (rootParam.isEnabled()) {
                    // Listeners are attached only when enabled, so a disabled root combo box never
                    // triggers a rebuild.
                    comboBox.addActionListener(comboBoxListener);
                    comboBox.addDependencyListener(dependListener);
                }
                else {
                    comboBox.setEnabled(false);
                }
                // Must be in the list before updateComponentList, which looks up its position. At
                // index -1 it would clear the whole list.
                componentList.add(comboBox);
                updateComponentList(comboBox);
                this.add(buildPanel());
            }
            else {
                // With no children nothing is added, the panel stays empty and
                // getSelectedSearchParam returns null.
                String msg = "Warning: Root param without children: "
                    + rootParam.getCode() + ", selectType = "
                    + rootParam.getSelectType();
                System.out.println(msg);
            }
        }
        else {
            /* address the root param which owns this panel.  all of the
             * components list management will be handled internally
             */
            JComponent component =
                createComponent(rootParam);
            if (component != null) {
                componentList.add(component);
                this.add(buildPanel());
            }
        }
    }

    /**
     * Type 1 gives a text field and type 2 a combo box of the children. Returns null for type 2
     * without children and for any other type.
     */
    private JComponent
    createComponent(SearchParam param)
    {
        int selectType = param.getSelectType();
        switch (selectType) {

            case 1:
                currentTextField = new SearchParamTextField(param);
                if (param.isEnabled()) {
                    Document doc = currentTextField.getDocument();
                    // Only document listeners already registered at this point are attached.
                    for (DocumentListener listener : docListeners) {
                        doc.addDocumentListener(listener);
                    }
                }
                else {
                    currentTextField.setEditable(false);
                }
                return currentTextField;

            case 2:
                SearchParam[] childParams = param.getChildArray();
                if (childParams != null) {
                    DepComboBox comboBox =
                        new DepComboBox(childParams, true);
                    if (param.isEnabled()) {
                        comboBox.addActionListener(comboBoxListener);
                        comboBox.addDependencyListener(dependListener);
                    }
                    else {
                        comboBox.setEnabled(false);
                    }
                    return comboBox;
                }
                return null;
        }

        /* unknown select type, vocally fail */
        System.out.println("Invalid SearchParam select type: " + selectType);
        return null;
    }

    private void
    updateComponentList(DepComboBox comboBox)
    {
        /* the component list must be updated to reflect the new selection in
         * the middle of the list, as well as update the children items
         */

        /* find where an item is added into the sequence */
        int currentPos = componentList.indexOf(comboBox);

        /* remove remaining comboboxes */
        for (int i = componentList.size() - 1; i > currentPos; i--) {
            componentList.removeElementAt(i);
        }

        /* add the combo boxes for parameters nested down until we reach the
         * last one defined for the ui layout
         */
        SearchParam selectedParam = (SearchParam)comboBox.getSelectedItem();
        SearchParam[] childArray = selectedParam.getChildArray();
        // Chain positions run from 0 to MAX_COUNT - 1. With MAX_COUNT 3, at most positions 1 and 2
        // are added after the root, and position 2 is flagged as last.
        int maxIndex = MAX_COUNT - 1;
        while (childArray != null && currentPos < maxIndex) {

            /* if we are on the last component position, then additional
             * selections will come from the last combo box
             */
            boolean isLastComponent = (++currentPos == maxIndex) ? true:false;
            DepComboBox newLink = new DepComboBox(childArray, isLastComponent);
            newLink.setOpaque(false);
            newLink.addActionListener(comboBoxListener);
            newLink.addDependencyListener(dependListener);
            componentList.add(newLink);

            /* get the last selected item from the last appended box to see if
             * we need to recurse down its children
             */
            selectedParam = (SearchParam)newLink.getSelectedItem();

            childArray = selectedParam.getChildArray();
        }

        /* add a text field if the last selected parameter needs one */
        if (selectedParam.getSelectType() == 1) {
            currentTextField = new SearchParamTextField(selectedParam);
            currentTextField.setEditable(true);
            Document doc = currentTextField.getDocument();
            for (DocumentListener listener : docListeners) {
                doc.addDocumentListener(listener);
            }
            componentList.add(currentTextField);
        }
        else {
            // With no text field, getSelectedSearchParam falls back to the last combo box.
            currentTextField = null;
        }
    }

    @Override
    public void
    setEnabled(boolean b)
    {
        // A param that a dependency disabled stays disabled in an enabled group.
        b = b && rootParam.isEnabled();
        paramLabel.setEnabled(b);
        for (JComponent component : componentList)
            component.setEnabled(b);
    }

    private
    class ComboBoxListener
    implements ActionListener
    {

        public void
        actionPerformed(ActionEvent e)
        {
            // update the component list to mirror user changes
            DepComboBox comboBox = (DepComboBox)e.getSource();
            comboBox.setOpaque(false);
            // Any selection change rebuilds the chain and then the whole row layout.
            updateComponentList(comboBox);

            // clear and add the panel
            thisPanel.removeAll();
            thisPanel.add(buildPanel());
            thisPanel.updateUI();
        }

    }

    private
    class DependListener
    implements DependencyListener
    {
        /**
         * Only forwards the event to this panel's dependency listeners.
         */
        @Override
        public void
        applyDependencies(UMDDependency[] dependencies)
        {
            /* we don't apply the dependencies here, this will be done at the
             * top most level
             */

            /* clients of this panel are probably listening for this event
             */
            for (DependencyListener listener : dependencyListeners) {
                listener.applyDependencies(dependencies);
            }
        }

    }

    public void
    addDependencyListener(DependencyListener listener)
    {
        dependencyListeners.add(listener);
    }

    public void
    addDocumentListener(DocumentListener listener)
    {
        // Only text fields created after this call get the listener.
        docListeners.add(listener);
    }

    private JPanel
    buildPanel()
    {
        // Returns null when there is nothing to lay out.
        if (componentList.size() == 0)
            return null;

        String compLen = COMP_DLU_LENGTH + "dlu";
        String sepLen = SEP_DLU_LENGTH + "dlu";

        /* generate the horizontal layout for the builder based on the configured
         * number of columns
         */
        String horizLayout = LABEL_DLU_LENGTH + "dlu";
        // With MAX_COUNT 3 this gives 68dlu, 3dlu, 85dlu, 3dlu, 85dlu, 3dlu, 85dlu: seven columns,
        // with components at 3, 5 and 7, and a fourth pair when a text field follows three boxes.
        for (int i = 0; i < Math.max(MAX_COUNT, componentList.size()); i++) {
            horizLayout +=  ", " + sepLen + ", " + compLen;
        }

        /* a single row */
        FormLayout layout = new FormLayout(horizLayout, "fill:12dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        /* first item is always the label */
        builder.add(paramLabel, cc.xy(1,1));

        /* add subsequent components to columns 3, 5, ...
         */
        int i = 3;
        for (JComponent component : componentList) {
            component.setFont(Constants.FONT_SMALL);
            builder.add(component, cc.xy(i,1));
            i += 2;
        }
        builder.getPanel().setOpaque(false);
        return (JPanel)builder.getPanel();
    }

    public SearchParam
    getRootParam()
    {
        return rootParam;
    }

    /**
     * returns the selected parameter of this panel.  if the panel has no
     * components, it returns null.  if the panel ends in a text field, then
     * the value returned by {@link SearchParamTextField#getSearchParam()}
     * will be returned.
     *
     */
    public SearchParam
    getSelectedSearchParam()
    {
        if (componentList.size() > 0) {
            // A text field takes precedence. Otherwise the last component is taken to be a combo
            // box.
            if (currentTextField != null) {
                return currentTextField.getSearchParam();
            }
            DepComboBox comboBox =
                (DepComboBox)componentList.lastElement();
            return (SearchParam)comboBox.getSelectedItem();
        }
        return null;
    }
}

package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
	 * The transferable object used by {@link JTreeTransferHandler} (which does 
	 * the transfer of data). JTreeTransferable wraps the transferable 
	 * object holding the node ID so that it can be moved from sourceViewer to 
	 * dropTarget.
	 *
	 */
public class JTreeTransferable implements Transferable {
    
	/**
	 * Creates a transferable object with the given nodeIDs.
	 * @param nodeIDs An Integer vector of nodeIDs.
	 */
    public JTreeTransferable(Vector<Integer> nodeIDs) {
        this.nodeIDs = nodeIDs;
        // Always offers the single shared flavor, whatever flavor the caller asks for.
        DataFlavor dataFlavor = JTreeViewer.DATA_FLAVOR;
        dataFlavors = new DataFlavor[] { dataFlavor }; 
    }
    
    /**
     * @return Returns the transferData for th given DataFlavor (nothing
     * is being done with the DataFlavor in this implementation).
     */
    public Vector<Integer> getTransferData(DataFlavor dataFlavor) { 
        // Returns the stored vector itself, whichever flavor is requested.
        return nodeIDs; 
    }
    
    /**
     * @return Returns all the DataFlavors supported.
     */
    public DataFlavor[] getTransferDataFlavors() {
        return dataFlavors;
    }
    
    /**
     * Tests whether or not the given flavor is supported.
     * @param flavor 
     * @return True if the given DataFlavor is supported.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Flavors are matched by their presentable name only, so any flavor named "GraphNodeID" is
        // accepted regardless of its class.
        String flavorName = flavor.getHumanPresentableName();
        for (DataFlavor dataflavor : dataFlavors) {
            if (dataflavor.getHumanPresentableName().equals(flavorName)) {
                return true;
            }
        }
        return false;
    }
    
    Vector<Integer> nodeIDs;
    DataFlavor[] dataFlavors;
}

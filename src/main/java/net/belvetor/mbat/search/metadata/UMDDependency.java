package net.belvetor.mbat.search.metadata;

/**
 * A dependency for a list item on the UMD.  There are three types of dependencies,
 * show, hide and disable.
 */
public class UMDDependency {
    public static final int ACTION_HIDE = 0;
    public static final int ACTION_SHOW = 1;
    public static final int ACTION_DISABLE = 2;
    private UMDObject targetUMDObject;
    int action;

    /** Constructor - creates a dependency with the specified list item and action.
     *  @param targetUMDObject the list item to have the dependency
     *  @param action the dependency action - one of ACTION_HIDE, ACTION_SHOW, or ACTION_DISABLE
     */
    public UMDDependency(UMDObject targetUMDObject, int action) {
        this.targetUMDObject = targetUMDObject;
        this.action = action;
    }

    /** Performs the dependency action on the list item.
     */
    public void apply() {
        switch (action) {
            case ACTION_HIDE :
                // Hide only disables an object that is already displayed and always deselects it;
                // it never calls setDisplayed(false).
                if (targetUMDObject.isDisplayed()) {
                    targetUMDObject.setEnabled(false);
                }
                targetUMDObject.setSelected(false);
                break;
            case ACTION_SHOW :
                // Show both displays and selects the target.
                targetUMDObject.setDisplayed(true);
                targetUMDObject.setSelected(true);
                break;
            case ACTION_DISABLE :
                // Disable keeps the target visible but unusable and unselected.
                targetUMDObject.setDisplayed(true);
                targetUMDObject.setEnabled(false);
                targetUMDObject.setSelected(false);
                break;
            // An unknown action code changes nothing and is only logged.
            default:
                String msg = "Unrecognized depend UMDDependency action enum: " + action;
                System.out.println(msg);
        }
    }
    public UMDObject getTargetUMDObject() {
        return targetUMDObject;
    }
    public int getActionCode() {
        return action;
    }
}

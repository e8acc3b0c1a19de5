package com.velnenor.swup.ma.client.repair.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface defines the methods that has to be implemented for the
 * different Device Categories.
 * A device Category can be Xperia Phone/Tablet, Xperia Touch, Xperia Hello or TV
 */
public interface IDeviceCategory {

    /**
     * Go to next step of the Wizard.
     * @param pStep the stepper wizard pageNo
     */
    public abstract void nextStep(int pStep);

    /**
     * Create all the wizards
     * @param pParent The parent of the wizards (Composite)
     */
    public abstract void createWizards(Composite pParent);

    /**
     * Go to previous step of the Wizard.
     * @param pStep - The previous step
     */
    public abstract void previousStep(int pStep);
    
    /**
     * Set the device management mode
     * @param pIsRepairSelected - True if repair should be selected
     */
    public abstract void setDeviceManagementState(boolean pIsRepairSelected);
}

package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.internal.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * This class handles all the specific steps for the Xperia Hello Device category.
 *
 */

@SuppressWarnings("hiding")
public class DeviceHello extends DeviceBase {
    /**
     * Seven stepper labels in display order. The nextStep cases map onto them by index: case 4
     * (Repair) lights "DeviceStatus", case 5 (Repairing) lights "Repair", and case 6 lights
     * "Finish".
     */
    public static final String[] STEPPER_TEXTS = new String[]{Messages.Steppers_Welcome,
        Messages.Steppers_Credentials, Messages.Steppers_Backup,
        Messages.Steppers_Connect, Messages.Steppers_DeviceStatus,
        Messages.Steppers_Repair, Messages.Steppers_Finish};

    public static final String DEVICE_STRING = Messages.DeviceType_Hello;
    
    public DeviceHello(ClientGUI pGUI) {
        super(pGUI);
    }
    
    /**
     * Create all the wizards for the Xperia Hello device category in the specified parent.
     *
     * @param pComposite The parent of the wizards.
     */
    @Override
    public void createWizards(Composite pComposite) {
        aGUI.createCredentials(pComposite);
        aGUI.createBackup(pComposite);
        aGUI.createConnect(pComposite, Messages.Repair_Xperia, aGUI.aHelloConnectImage, 
                Messages.Connect_String3_volume);
        aGUI.createRepair(pComposite, aGUI.aCategoryHelloImage);
        aGUI.createRepairing(pComposite);
        aGUI.createFinish(pComposite);
        aGUI.createFail(pComposite, Messages.Repair_Xperia_Connect, 0);
    }
    
    /**
     * Handles stepping back for Device Hello category.
     * @param pStep Wizard to step to
     */
    @Override
    public void previousStep(int pStep) { 
     // Handle back for each step
        switch (pStep) {
        case 0: // Welcome
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            // Returning to Welcome clears the device type, so a category has to be picked again.
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        case 1: // Credentials
            setTopControl(aGUI.aMidCompositeCredentials);
            aGUI.aCredentialsCheckbox.setSelection(false);
            aGUI.aCredentialsNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            // This undoes the setDeviceManagementState(true) that nextStep does when entering
            // Backup.
            setDeviceManagementState(false);
            break;
        case 2: // Backup
            setTopControl(aGUI.aMidCompositeBackup);
            aGUI.aBackupCheckbox.setSelection(false);
            aGUI.aBackupNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            // This removes the device listener that nextStep starts when entering Connect.
            removeEventListener();
            break;
        case 3: // Connect
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            // Previous connection details are dropped when re-entering Connect.
            clearConnectedDeviceInfo();
            break;
        case 4: // Repair
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 5: // Repairing
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            break;
        default:
            break;
        }
    }
    
    /**
     * Handles stepping forward for Device Hello category.
     * @param pStep Wizard to step to
     */
    @Override
    public void nextStep(int pStep) {
        switch (pStep) {
        case 0: // Welcome
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        case 1: // Credentials
            setTopControl(aGUI.aMidCompositeCredentials);
            aGUI.aCredentialsCheckbox.setSelection(false);
            aGUI.aCredentialsNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            break;
        case 2: // Backup
            setTopControl(aGUI.aMidCompositeBackup);
            aGUI.aBackupCheckbox.setSelection(false);
            aGUI.aBackupNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            setDeviceManagementState(true);
            break;
        case 3: // Connect
            // Go forward only if no update is needed
            if (aGUI.checkForUpdate()) {
                return;
            }
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            getConnections();
            startDeviceChangedListener();
            break;
        case 4: // Repair
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 5: // Repairing
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            // The flag is set before updateDevice runs, so anything that checks it during the
            // update sees a repair in progress.
            aGUI.aIsRepairing = true;
            updateDevice();
            break;
        case 6: // Finished
            setTopControl(aGUI.aMidCompositeFinish);
            aGUI.aWizardComposite.layout();
            // The device listener started at Connect is stopped once the flow ends.
            removeEventListener();
            break;
        case 7: // Welcome(Error)
            setTopControl(aGUI.aMidCompositeWelcome);
            // On the error path the flow goes back to Welcome, and the management state that was
            // turned on at Backup is switched off again.
            aGUI.nextStep(0); // Go back to welcome
            setDeviceManagementState(false);
            return;
        default:
            break;
        }
        // Every case except a Connect blocked by checkForUpdate and Welcome(Error) reaches this line,
        // including pStep values that no case handles.
        aGUI.aStepperProgress.setStep(pStep);
    }
}

package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.internal.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * This class handles all the specific steps for the touch device category.
 *
 */

@SuppressWarnings("hiding")
public class DeviceTouch extends DeviceBase {
    
    /**
     * Seven labels indexed by pStep. Repair (4) lights "DeviceStatus", and Repairing (5) lights
     * "Repair".
     */
    public static final String[] STEPPER_TEXTS = new String[]{Messages.Steppers_Welcome,
        Messages.Steppers_Credentials, Messages.Steppers_Backup,
        Messages.Steppers_Connect, Messages.Steppers_DeviceStatus,
        Messages.Steppers_Repair, Messages.Steppers_Finish};

    public static final String DEVICE_STRING = Messages.DeviceType_Touch;
    
    public DeviceTouch(ClientGUI pGUI) {
        super(pGUI);
    }
    
    /**
     * Create all the wizards for the touch device category in the specified parent.
     *
     * @param pComposite The parent of the wizards.
     */
    @Override
    public void createWizards(Composite pComposite) {
        aGUI.createCredentials(pComposite);
        aGUI.createBackup(pComposite);
        // This category passes the power-key connect text, where the other categories pass the
        // volume one.
        aGUI.createConnect(pComposite, Messages.Repair_Xperia, aGUI.aTouchConnectImage,
                Messages.Connect_String3_power);
        aGUI.createRepair(pComposite, aGUI.aCategoryTouchImage);
        aGUI.createRepairing(pComposite);
        aGUI.createFinish(pComposite);
        aGUI.createFail(pComposite, Messages.Repair_Xperia_Connect, 0);
    }
    
    /**
     * Handles stepping back for Device Touch category.
     * @param pStep Wizard to step to
     */
    @Override
    public void previousStep(int pStep) {
        // Handle back for each step
        switch (pStep) {
        case 0: // Welcome
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            // Back to Welcome clears the device type, forcing a new category choice.
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        case 1: // Credentials
            setTopControl(aGUI.aMidCompositeCredentials);
            aGUI.aCredentialsCheckbox.setSelection(false);
            aGUI.aCredentialsNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            // This reverses setDeviceManagementState(true) from nextStep case 2.
            setDeviceManagementState(false);
            break;
        case 2: // Backup
            setTopControl(aGUI.aMidCompositeBackup);
            aGUI.aBackupCheckbox.setSelection(false);
            aGUI.aBackupNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            // The listener started on entering Connect is removed when the user backs out to
            // Backup.
            removeEventListener();
            break;
        case 3: // Connect
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            // Re-entering Connect discards the previously connected device's info.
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
     * Handles stepping forward for Device Touch category.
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
            // Set before updateDevice so the repair counts as in progress during the update.
            aGUI.aIsRepairing = true;
            updateDevice();
            break;
        case 6: // Finished
            setTopControl(aGUI.aMidCompositeFinish);
            aGUI.aWizardComposite.layout();
            // The device listener is stopped when the flow finishes.
            removeEventListener();
            break;
        case 7: // Welcome(Error)
            setTopControl(aGUI.aMidCompositeWelcome);
            // Errors send the flow back to Welcome and turn off the management state enabled at
            // Backup.
            aGUI.nextStep(0); // Go back to welcome
            setDeviceManagementState(false);
            return;
        default:
            break;
        }
        // Runs for every pStep except a Connect blocked by checkForUpdate and the error step,
        // including unmatched values.
        aGUI.aStepperProgress.setStep(pStep);
    }
}

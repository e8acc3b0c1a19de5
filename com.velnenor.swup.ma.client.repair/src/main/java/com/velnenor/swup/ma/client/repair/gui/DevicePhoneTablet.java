/*
 * Runs the phone/tablet repair wizard on a shared ClientGUI. createWizards builds the pages once,
 * and nextStep and previousStep then swap the visible page by step index, resetting each page's
 * checkbox and Next button on entry. Moving forward also starts work: device management is
 * switched on at Backup, connections are read and a device listener starts at Connect, and the
 * update starts at Repairing. Moving backward undoes these steps. STEPPER_TEXTS has seven labels,
 * so steps 0 to 6 map onto the stepper, while step 7 is an error step that never reaches it.
 */
package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.internal.Messages;

import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("hiding")
public class DevicePhoneTablet extends DeviceBase {
    public static final String[] STEPPER_TEXTS = new String[]{Messages.Steppers_Welcome,
        Messages.Steppers_Credentials, Messages.Steppers_Backup,
        Messages.Steppers_Connect, Messages.Steppers_DeviceStatus,
        Messages.Steppers_Repair, Messages.Steppers_Finish};

    public static final String DEVICE_STRING = Messages.DeviceType_PhoneTablet;
    
    public DevicePhoneTablet(ClientGUI pGUI) {
        super(pGUI);
    }

    /**
     * Create all the wizards for the phone/tablet category in the specified composite.
     * 
     * @param pComposite - The composite were the wizards should be created.
     */
    @Override
    public void createWizards(Composite pComposite) {
        aGUI.createCredentials(pComposite);
        aGUI.createBackup(pComposite);
        aGUI.createConnect(pComposite, Messages.Repair_Xperia, aGUI.aPhoneConnectImage,
                Messages.Connect_String3_volume);

        aGUI.createRepair(pComposite, aGUI.aCategoryPhoneTabletImage);
        aGUI.createRepairing(pComposite);
        aGUI.createFinish(pComposite);
        aGUI.createFail(pComposite, Messages.Repair_Xperia_Connect, 0);
    }
    
    /**
     * Handles stepping back for Device Tablet category.
     * @param pStep Wizard to step to
     */
    @Override
    public void previousStep(int pStep) { 
     // Handle back for each step
        switch (pStep) {
        case 0: // Welcome
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        // Going back to Credentials passes false, which reverses the true passed when moving
        // forward into Backup.
        case 1: // Credentials
            setTopControl(aGUI.aMidCompositeCredentials);
            aGUI.aCredentialsCheckbox.setSelection(false);
            aGUI.aCredentialsNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            setDeviceManagementState(false);
            break;
        case 2: // Backup
            setTopControl(aGUI.aMidCompositeBackup);
            aGUI.aBackupCheckbox.setSelection(false);
            aGUI.aBackupNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            // Going back to Backup removes the listener that forward Connect started. The listener
            // is also removed on reaching Finished.
            removeEventListener();
            break;
        case 3: // Connect
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            // Returning to Connect clears the device info gathered after Connect, so the later
            // steps do not carry it over.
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
     * Handles stepping forward for Device Tablet category.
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
            // The box is unchecked and Next is disabled on every entry, including returns, so the
            // user must tick the box again before leaving the page.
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
                // When an update is pending, this return runs before setTopControl and setStep, so
                // both the page and the stepper stay on Backup.
                return;
            }
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            // Connections are read before the listener starts, and both happen only after the
            // Connect page is already shown.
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
            // The flag is set before updateDevice, so it is already true while the update runs.
            aGUI.aIsRepairing = true;
            updateDevice();
            break;
        case 6: // Finished
            setTopControl(aGUI.aMidCompositeFinish);
            aGUI.aWizardComposite.layout();
            removeEventListener();
            break;
        case 7: // Welcome(Error)
            setTopControl(aGUI.aMidCompositeWelcome);
            // The error step shows Welcome and hands control to the GUI's step 0, then returns so
            // the stepper is not set to 7.
            aGUI.nextStep(0); // Go back to welcome
            setDeviceManagementState(false);
            return;
        default:
            break;
        }
        // Reached by every case except an update-blocked Connect and the error step.
        aGUI.aStepperProgress.setStep(pStep);
    }
}

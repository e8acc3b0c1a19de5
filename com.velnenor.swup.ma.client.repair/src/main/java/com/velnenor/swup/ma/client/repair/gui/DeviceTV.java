/*
 * Runs the TV repair wizard, which has no Backup page. Its steps are Welcome 0, Credentials 1,
 * Connect 2, Repair 3, Repairing 4 and Finished 5, which match the six STEPPER_TEXTS labels, and
 * step 6 closes the workbench. Page switches only change the top control and reset the Credentials
 * checkbox; they read no connections, start no device listener and leave device management state
 * alone. On Repairing, nextStep starts background threads that fill the download bar and then the
 * repair bar, pushing each change through Display.syncExec. The wizard moves to Finished unless
 * aIsRepairing is cleared in the meantime.
 */
package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.internal.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * This class handles all the specific steps for the TV Device category.
 *
 */

@SuppressWarnings("hiding")
public class DeviceTV extends DeviceBase {
    
    public static final String[] STEPPER_TEXTS = new String[]{Messages.Steppers_Welcome,
        Messages.Steppers_Credentials, Messages.Steppers_Connect,
        Messages.Steppers_DeviceStatus, Messages.Steppers_Repair,
        Messages.Steppers_Finish};

    public static final String DEVICE_STRING = Messages.DeviceType_TV;
    /**
     * This field hides the inherited aGUI. The constructor sets both fields to the same pGUI, so
     * either reference reaches the same ClientGUI.
     */
    private ClientGUI aGUI;
    
    public DeviceTV(ClientGUI pGUI) {
        super(pGUI);
        this.aGUI = pGUI;
    }
    
    /**
     * Create all the wizards for the TV device category in the specified parent.
     *
     * @param pComposite The parent of the wizards.
     */
    @Override
    public void createWizards(Composite pComposite) {
        aGUI.createCredentials(pComposite);
        // The phone connect image is reused for TV.
        aGUI.createConnect(pComposite, Messages.Repair_Bravia, aGUI.aPhoneConnectImage,
                Messages.Connect_String3_volume);
        aGUI.createRepair(pComposite, aGUI.aCategoryTvImage);
        aGUI.createRepairing(pComposite);
        aGUI.createFinish(pComposite);
        // Unlike the other categories, which pass 0, this passes 2.
        aGUI.createFail(pComposite, Messages.Repair_Bravia_Connect, 2);
    }
    
    /**
     * Handles stepping back for Device TV category.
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
        // Unlike the other categories, stepping back to Credentials leaves device management state
        // unchanged.
        case 1: // Credentials
            setTopControl(aGUI.aMidCompositeCredentials);
            aGUI.aCredentialsCheckbox.setSelection(false);
            aGUI.aCredentialsNextButton.setEnabled(false);
            aGUI.aWizardComposite.layout();
            break;
        case 2: // Connect
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            break;
        case 3: // Repair
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 4: // Repairing
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            break;
        default:
            break;
        } 
    }
    
    /**
     * Handles stepping forward for Device TV category.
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
        case 2: // Connect
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            break;
        case 3: // Repair
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 4: // Repairing
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            // The flag must be true before the threads below start, because each progress loop
            // stops as soon as it reads false.
            aGUI.aIsRepairing = true;
            break;
        case 5: // Finished
            setTopControl(aGUI.aMidCompositeFinish);
            aGUI.aWizardComposite.layout();
            break;
        case 6: // Exit
            aGUI.aWorkbench.close();
            return; // The stepper is not updated on exit
        default:
            break;
        }
        // setStep runs before the worker thread starts, so the stepper shows Repairing at once.
        aGUI.aStepperProgress.setStep(pStep);
        if (pStep == 4) { // Repairing
            // The sleeps run on a worker thread so the UI thread stays free. Every widget access
            // goes through syncExec, because SWT allows widget calls only on the UI thread, and
            // syncExec blocks the worker until each update is done.
            new Thread(new Runnable() {
                public void run() { // Reset bars
                    aGUI.aDisplay.syncExec(new Runnable() {
                        public void run() {
                            aGUI.aDownloadProgress.setSelection(0);
                            aGUI.aRepairProgress.setSelection(0);
                            // The back button is enabled only during the download phase and is
                            // disabled once the download finishes.
                            aGUI.aRepairingBackButton.setEnabled(true);
                        }}
                    );

                    // The loop makes 101 ticks from 0 to 100 with a 50 ms sleep each, about 5 s in
                    // total. The flag is read after each tick, so clearing it leaves the bar at
                    // its last value.
                    for (int i = 0; i <= 100; ++i) { // Download
                        final int final_i = i;
                        aGUI.aDisplay.syncExec(new Runnable() {
                            public void run() { // Update bar
                                // This guard skips the update if the bar was disposed meanwhile,
                                // because setSelection on a disposed SWT widget throws.
                                if (!aGUI.aDownloadProgress.isDisposed()) {
                                    aGUI.aDownloadProgress.setSelection(final_i);
                                }
                            }
                        });
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {}
                        if (!aGUI.aIsRepairing) {
                            break; // Simulate cancel of download
                        }
                    }
                    // After an early stop nothing more happens: no repair phase runs, no page
                    // changes, and the bars keep their partial values.
                    if (aGUI.aIsRepairing) {
                        // Delay to simulate that the download is done
                        try {Thread.sleep(1000); } catch (InterruptedException e) {}
                        // Reset because download is done
                        aGUI.aDisplay.syncExec(new Runnable() {
                            public void run() {
                                aGUI.aRepairingBackButton.setEnabled(false);
                                aGUI.aRepairingBackButton.redraw();
                            }
                        });

                        // The repair phase runs on a second thread, which goes through the same
                        // 101 ticks of 50 ms and reads the flag after each one.
                        new Thread(new Runnable() {
                            public void run() { // Repair
                                for (int i = 0; i <= 100; ++i) {
                                    final int final_i = i;
                                    aGUI.aDisplay.syncExec(new Runnable() {
                                        public void run() { // Update bar
                                            if (!aGUI.aRepairProgress.isDisposed()) {
                                                aGUI.aRepairProgress.setSelection(final_i);
                                            }
                                        }
                                    });
                                    try {
                                        Thread.sleep(50); // Simulate repair progress
                                    } catch (InterruptedException e) {}
                                    if (!aGUI.aIsRepairing) {
                                        break; // Simulate cancel of repair
                                    }
                                }
                                // The flag is read again here, so a cancel during the last tick
                                // still skips the move to Finished.
                                if (aGUI.aIsRepairing) {
                                    // Delay to simulate that the repair is done
                                    try {Thread.sleep(1000); } catch (InterruptedException e) {}
                                    aGUI.aDisplay.syncExec(new Runnable() {
                                        public void run() {
                                            // The flag is cleared on the UI thread before the
                                            // no-argument aGUI.nextStep() is called, so the next
                                            // step starts with repairing already false.
                                            aGUI.aIsRepairing = false;
                                            aGUI.nextStep(); // Go to finished
                                            aGUI.aWizardComposite.layout();
                                        }
                                    });
                                }   
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }
}

/*
 * Drives the camera repair wizard by choosing which page of the shared ClientGUI stack is on top
 * for each step index, using pages that ClientGUI builds from the content passed in createWizards.
 * nextStep and previousStep both map index 0 to welcome, 1 to connect, 2 to repair and 3 to
 * repairing; only nextStep handles 4 (finish) and 5 (close). On entering step 3, nextStep sets the
 * ClientGUI repairing flag and runs the download and repair bars on background threads, pushing
 * each value to the UI thread. Clearing that flag elsewhere stops the run, and a completed run
 * clears the flag itself and advances the wizard.
 */
package com.velnenor.swup.ma.client.repair.gui;

import com.velnenor.swup.ma.client.repair.internal.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * Class handling the Interface of the scenario from step to step.
 */
public class DeviceCamera extends DeviceBase {
    /**
     * Five stepper labels in wizard order, from welcome through finish; nextStep passes the same
     * 0-based step index to the stepper.
     */
    public static final String[] STEPPER_TEXTS = {Messages.Steppers_Welcome,
                                                  Messages.Steppers_Connect,
                                                  Messages.Steppers_DeviceStatus,
                                                  Messages.Steppers_Repair,
                                                  Messages.Steppers_Finish};
    /**
     * Display name for this category, read from the localized messages.
     */
    public static final String DEVICE_STRING = Messages.DeviceType_Camera;

    /**
     * Passes the GUI on to the parent.
     *
     * @param pGUI
     *            The ClientGUI instance running.
     */
    public DeviceCamera(ClientGUI pGUI) {
        super(pGUI);
    }

    /**
     * Builds the connect, repair, repairing, finish and fail pages inside pComposite; the welcome
     * page shown at step 0 is not created here but taken from ClientGUI as it stands.
     */
    @Override
    public void createWizards(final Composite pComposite) {
        aGUI.createConnect(pComposite,
                           Messages.Repair_Camera,
                           aGUI.aPhoneConnectImage,
                           Messages.Connect_String3_volume);
        aGUI.createRepair(pComposite, aGUI.aCategoryCameraImage);
        aGUI.createRepairing(pComposite);
        aGUI.createFinish(pComposite);
        aGUI.createFail(pComposite, Messages.Repair_Camera_Connect, 1);
    }

    /**
     * Handles the UI when user presses back in the interface.
     *
     * @param pStep
     *            The current step.
     */
    @Override
    public void previousStep(int pStep) {
        // Going back only swaps the top page and lays it out again; unlike nextStep, it leaves the
        // repairing flag and the stepper untouched, and any index other than 0 to 3 does nothing.
        // Step 0 also resets the device type, so the welcome page starts with no category chosen.
        switch (pStep) {
        case 0:
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        case 1:
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            break;
        case 2:
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 3:
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            break;

        default:
            break;
        }
    }

    @Override
    public void nextStep(int pStep) {
        // An index outside 0 to 5 changes no page but still reaches the stepper update below.
        switch (pStep) {
        case 0:
            setTopControl(aGUI.aMidCompositeWelcome);
            aGUI.aWizardComposite.layout();
            aGUI.setDeviceType(ClientGUI.DeviceType.NONE);
            break;
        case 1:
            setTopControl(aGUI.aMidCompositeConnect);
            aGUI.aWizardComposite.layout();
            break;
        case 2:
            setTopControl(aGUI.aMidCompositeRepair);
            aGUI.aWizardComposite.layout();
            break;
        case 3:
            setTopControl(aGUI.aMidCompositeRepairing);
            aGUI.aWizardComposite.layout();
            // Setting this flag arms the simulated progress below; its loops poll the flag after
            // every tick, so clearing it elsewhere stops the run.
            aGUI.aIsRepairing = true;
            break;
        case 4:
            setTopControl(aGUI.aMidCompositeFinish);
            aGUI.aWizardComposite.layout();
            break;
        case 5:
            // Closing the workbench is the last step; the return skips the stepper update below.
            aGUI.aWorkbench.close();
            return;
        default:
            break;
        }

        // The stepper follows every index that does not return early, including those handled by
        // the default case.
        aGUI.aStepperProgress.setStep(pStep);
            if (pStep == 3) {
                // Simulate the download and repair progress
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // syncExec blocks this worker until the UI thread has reset both
                                // bars and re-enabled back, so the first tick cannot land before
                                // the reset.
                                aGUI.aDisplay.syncExec(new Runnable() {

                                    @Override
                                    public void run() {
                                        aGUI.aDownloadProgress.setSelection(0);
                                        aGUI.aRepairProgress.setSelection(0);
                                        aGUI.aRepairingBackButton.setEnabled(true);
                                    }
                                });

                                // 101 ticks of 50 ms each fill the bar from 0 to 100 in about 5
                                // seconds, and each tick waits for the UI thread before sleeping.
                                for (int progress = 0; progress <= 100; progress++) {
                                    final int finalProgress = progress;
                                    aGUI.aDisplay.syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The window may close while this thread is still
                                            // running; SWT throws on a disposed widget, so the
                                            // tick is skipped instead.
                                            if (!aGUI.aDownloadProgress.isDisposed()) {
                                                aGUI.aDownloadProgress.setSelection(finalProgress);
                                            }
                                        }
                                    });
                                    // An interrupt only cuts this sleep short; the loop carries on
                                    // with the next tick.
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                    // Because the flag is checked after each tick, clearing it
                                    // stops the download within one 50 ms period, and the repair
                                    // phase below never starts.
                                    if(!aGUI.aIsRepairing){
                                        break;
                                    }
                                }

                                // After a one-second pause, back is disabled before the repair bar
                                // starts, the same point at which DeviceUpdateCallback disables it
                                // when memory programming begins.
                                if(aGUI.aIsRepairing){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    aGUI.aDisplay.syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            aGUI.aRepairingBackButton.setEnabled(false);
                                            aGUI.aRepairingBackButton.redraw();
                                        }
                                    });
                                    // The repair bar runs on a second thread started from the
                                    // first, with the same 101 ticks of 50 ms, the same flag check
                                    // and the same disposal guard.
                                    new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (int progress = 0; progress <= 100; progress++) {
                                                        final int finalProgress = progress;
                                                        aGUI.aDisplay.syncExec(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                if (!aGUI.aRepairProgress.isDisposed()) {
                                                                    aGUI.aRepairProgress.setSelection(finalProgress);
                                                                }
                                                            }
                                                        });
                                                        try {
                                                            Thread.sleep(50);
                                                        } catch (InterruptedException e) {
                                                        }
                                                        if(!aGUI.aIsRepairing){
                                                            break;
                                                        }
                                                    }
                                                    // Only a run that completes every tick with the flag
                                                    // still set advances the wizard. After a one-second
                                                    // pause, the UI thread clears the flag first, so
                                                    // DeviceBase's listener treats a later device
                                                    // removal as happening outside repair, and then
                                                    // moves the wizard on.
                                                    if(aGUI.aIsRepairing){
                                                        try {
                                                            Thread.sleep(1000);
                                                        } catch (InterruptedException e) {
                                                        }
                                                        aGUI.aDisplay.syncExec(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                aGUI.aIsRepairing = false;
                                                                aGUI.nextStep();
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

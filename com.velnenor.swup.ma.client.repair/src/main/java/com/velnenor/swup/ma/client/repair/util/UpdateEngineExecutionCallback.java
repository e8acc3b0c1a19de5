/*
 * Supplies an ExecutionCallback for runs with no user present. Log messages are dropped,
 * selections return null and the finalize progress is a do-nothing monitor. Text input, message
 * and confirm prompts, and dongle prompting all throw UnsupportedOperationException. Callers must
 * therefore not depend on any user interaction.
 */
package com.velnenor.swup.ma.client.repair.util;

import com.velnenor.cs.generic.progress.NullProgressMonitor;
import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;
import com.velnenor.cs.ma.fc.domain.service.ExecutionCallback;

import java.util.List;

public class UpdateEngineExecutionCallback implements ExecutionCallback {

    @Override
    public void log(String pMessage) {
    }

    @Override
    public String makeSelection(String pTitle, String pMessage, List<String> pChoices, String pDefaultChoice,
            boolean pUseRadioButtons) {
        // Returns null rather than pDefaultChoice, so callers receive no choice at all.
        return null;
    }

    @Override
    public String getTextInput(String pTitle, String pInstructionMessage, String pDefaultValue)
            throws UserCanceledException {
        // Throws an unchecked exception, not the declared UserCanceledException, so handlers for
        // cancellation will not catch it.
        throw new UnsupportedOperationException("Update Engine doesn't support end-user input.");
    }

    @Override
    public void showMessagePrompt(String pTitle, String pMessage) {
        throw new UnsupportedOperationException("Update Engine doesn't support end-user communication.");
    }

    @Override
    public ProgressMonitor createFinalizeProgress() {
        // Creates a new monitor on each call.
        return new NullProgressMonitor();
    }

    @Override
    public void setDonglePrompting(boolean pPrompting) {
        throw new UnsupportedOperationException("Update Engine doesn't support dongles.");
    }

    @Override
    public boolean showConfirmPrompt(String pTitle, String pMessage, String pOkChoice, String pCancelChoice,
            boolean pIsConfirmDefaultChoice) {
        throw new UnsupportedOperationException("Not supported by XC.");
    }
}

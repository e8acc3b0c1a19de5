package com.velnenor.cs.ma.fc.domain.service;

import com.velnenor.cs.generic.progress.ProgressMonitor;
import com.velnenor.cs.generic.progress.UserCanceledException;

import java.util.List;

/**
 * What a running service asks of the program around it: logging, questions to the user and the
 * progress of its last step.
 */
public interface ExecutionCallback {

    /**
     * @param pMessage a line for the service's log
     */
    void log(String pMessage);

    /**
     * @param pTitle the question's title
     * @param pMessage the question
     * @param pChoices the choices
     * @param pDefaultChoice the choice picked at first
     * @param pUseRadioButtons true to show the choices as radio buttons
     * @return the picked choice, or null if none was made
     */
    String makeSelection(String pTitle, String pMessage, List<String> pChoices, String pDefaultChoice,
        boolean pUseRadioButtons);

    /**
     * @param pTitle the question's title
     * @param pInstructionMessage what to enter
     * @param pDefaultValue the text shown at first
     * @return the entered text
     * @throws UserCanceledException if the user cancelled
     */
    String getTextInput(String pTitle, String pInstructionMessage, String pDefaultValue)
        throws UserCanceledException;

    /**
     * @param pTitle the message's title
     * @param pMessage the message
     */
    void showMessagePrompt(String pTitle, String pMessage);

    /**
     * @return the progress monitor for the service's last step
     */
    ProgressMonitor createFinalizeProgress();

    /**
     * @param pPrompting true while the service asks for a dongle
     */
    void setDonglePrompting(boolean pPrompting);

    /**
     * @param pTitle the question's title
     * @param pMessage the question
     * @param pOkChoice the text of the confirming choice
     * @param pCancelChoice the text of the cancelling choice
     * @param pIsConfirmDefaultChoice true if the confirming choice is picked at first
     * @return true if the user confirmed
     */
    boolean showConfirmPrompt(String pTitle, String pMessage, String pOkChoice, String pCancelChoice,
        boolean pIsConfirmDefaultChoice);
}

package com.velnenor.swup.ma.client.uiresources.configuration;

/**
 * Checked failure for reading or closing the UI resources configuration; it always carries the
 * cause.
 */
public class UIResourceException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   *
   * @param pMsg The exception message text
   * @param pCause The cause where the exception was thrown
   */
  public UIResourceException(String pMsg, Exception pCause) {
    super(pMsg, pCause);
  }
}

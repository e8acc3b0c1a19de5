/*
 * Callback run when the user clicks a dialog's clear-cache label.
 */
package com.velnenor.swup.ma.client.repair.dialogs;

@FunctionalInterface
interface ClearCacheFunction {

  void clearCache();
}

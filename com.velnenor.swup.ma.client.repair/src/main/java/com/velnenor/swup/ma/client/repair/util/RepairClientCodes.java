package com.velnenor.swup.ma.client.repair.util;

/**
 * Combines the result, dialog and activity codes of the repair client.
 *
 */
public interface RepairClientCodes
extends RepairClientResultCodes,
    RepairClientDialogCodes,
    RepairClientActivityCodes {
}

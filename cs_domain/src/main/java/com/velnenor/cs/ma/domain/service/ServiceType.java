package com.velnenor.cs.ma.domain.service;

/**
 * The kinds of service that can be run on a device.
 */
public enum ServiceType {
    /** Software update that keeps the user's content. */
    UPDATE,
    /** Software update that erases the user's content (repair). */
    UPDATE_CONTENT_ERASE,
    /** Loading content onto the memory stick. */
    MEM_STICK_CONTENT_LOAD,
    /** Refurbishing the device. */
    REFURBISH,
    /** Refurbishing the device with a TPU. */
    REFURBISH_TPU,
    /** Customizing the device's software. */
    CUSTOMIZE,
    /** Updating the device's firmware. */
    FIRMWARE_UPDATE,
    /** Activating the device. */
    ACTIVATION,
    /** Loading the embedded test software. */
    EMBEDDED_TEST_SOFTWARE,
    /** Loading the embedded test software from the backend. */
    ONLINE_EMBEDDED_TEST_SOFTWARE,
    /** Unlocking the theft protection. */
    THEFT_PROTECTION_UNLOCK,
    /** Setting the hardware colour id. */
    SET_HW_COLOR_ID,
    /** Resetting the aged battery counters. */
    AGED_BATTERY_RESET,
    /** Enabling QXDM logging. */
    QXDM,
    /** Enabling QXDM logging and USB once. */
    QXDM_AND_USB_ENABLE_ONCE,
    /** Disabling QXDM logging and USB. */
    QXDM_AND_USB_DISABLE,
    /** Enabling the type approval mode. */
    TYPE_APPROVAL_MODE_ENABLE,
    /** Disabling the type approval mode. */
    TYPE_APPROVAL_MODE_DISABLE,
    /** Locking the boot loader. */
    SET_BOOT_LOADER_STATUS_LOCK,
    /** Disabling USB charging. */
    USB_CHARGING_DISABLE,
    /** Enabling USB charging. */
    USB_CHARGING_ENABLE,
    /** Uploading diagnostics data. */
    UPLOAD_RCA_DATA,
    /** Advanced calibration. */
    ADVANCED_CALIBRATION,
    /** Board-to-board adjustment. */
    B2B_ADJUSTMENT,
    /** Wiping the eSIM profiles. */
    ESIM_PROFILE_WIPE,
    /** Resetting multiple locks. */
    MULTIPLE_LOCK_RESET,
    /** Enabling the repair mode. */
    REPAIR_MODE_ENABLE,
    /** Disabling the repair mode. */
    REPAIR_MODE_DISABLE,
    /** Updating the serial number. */
    SERIAL_NUMBER_UPDATE,
    /** Enabling the service menu. */
    SERVICE_MENU_ENABLE,
    /** Disabling the service menu. */
    SERVICE_MENU_DISABLE,
    /** Resetting the water level adjustment angle. */
    WATER_LEVEL_ADJUSTMENT_ANGLE_RESET,
    /** Writing calibration data. */
    WRITE_CALIBRATION_DATA,
    /** Writing the SPC. */
    WRITE_SPC
}

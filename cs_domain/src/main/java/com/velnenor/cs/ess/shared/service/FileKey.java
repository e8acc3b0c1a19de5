package com.velnenor.cs.ess.shared.service;

/**
 * What a file of a service is for; the backend names it in each file's fileKey.
 */
public enum FileKey {
    /** The application software. */
    APP_SW,
    /** The file system package (customization of the software). */
    FSP,
    /** The memory stick content. */
    MS_CDF,
    /** The electronic label. */
    E_LABEL,
    /** The application software of the embedded test software. */
    ETS_APP_SW,
    /** The file system package of the embedded test software. */
    ETS_FSP,
    /** TA units that reset the aged battery. */
    AGED_BATTERY_RESET,
    /** The colors a device can be set to, one TA file each. */
    SET_HW_COLOR_ID,
    /** The color of a customization. */
    COLOR,
    /** The SIM lock of a customization. */
    SIM_LOCK,
    /** The customer id of a customization. */
    CUSTOMER_ID,
    /** TA units that enable QxDM. */
    QxDM_ENABLE,
    /** TA units that disable QxDM. */
    QxDM_DISABLE,
    /** TA units that enable QxDM and USB debugging once. */
    QXDM_AND_USB_DEBUG_ENABLE_ONCE,
    /** TA units that disable QxDM and USB debugging. */
    QXDM_AND_USB_DEBUG_DISABLE,
    /** TA units that enable the type approval mode. */
    TYPE_APPROVAL_MODE_ENABLE,
    /** TA units that disable the type approval mode. */
    TYPE_APPROVAL_MODE_DISABLE,
    /** TA units that enable USB charging. */
    USB_CHARGING_ENABLE,
    /** TA units that disable USB charging. */
    USB_CHARGING_DISABLE
}

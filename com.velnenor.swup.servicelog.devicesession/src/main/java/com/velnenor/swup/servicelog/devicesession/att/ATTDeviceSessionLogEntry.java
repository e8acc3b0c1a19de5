/*
 * Adds nothing to DeviceSessionLogEntry, so values are escaped and entries stay visible exactly as
 * in the parent.
 */
package com.velnenor.swup.servicelog.devicesession.att;

import com.velnenor.swup.servicelog.devicesession.DeviceSessionLogEntry;

public class ATTDeviceSessionLogEntry extends DeviceSessionLogEntry {

    public ATTDeviceSessionLogEntry(String pName, String pValue) {
        super(pName, pValue);
    }
}

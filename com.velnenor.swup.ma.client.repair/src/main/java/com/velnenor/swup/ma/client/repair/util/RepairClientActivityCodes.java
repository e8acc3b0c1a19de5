/*
 * Integer activity codes with values grouped by hundreds (1xx, 2xx, 3xx), apart from 0 and 1.
 */
package com.velnenor.swup.ma.client.repair.util;

public interface RepairClientActivityCodes {
    int NONE = 0;
    int CUSTOM = 1;
    
    int CONTACTING_PHONE = 101;
    int ACCESSING_NETWORK_SERVER = 201;
    int DOWNLOADING_FILES = 202;
    int ERASING_MEMORY = 301;
    int PROGRAMMING_MEMORY = 302;
    int BACKING_UP_USER_DATA = 303;
}

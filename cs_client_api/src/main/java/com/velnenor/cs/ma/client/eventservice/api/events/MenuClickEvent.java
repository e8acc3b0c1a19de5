package com.velnenor.cs.ma.client.eventservice.api.events;

import com.velnenor.cs.ma.client.eventservice.api.AbstractEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.ub.UBType;

/**
 * The user chose a menu entry or link. Reported as user behavior in category "menu".
 */
public class MenuClickEvent extends AbstractEvent {

    /**
     * @param pItem the entry, e.g. "show-settings"; the label of the report
     */
    public MenuClickEvent(String pItem) {
        super(UBType.USER, "menu", pItem);
    }
}

/*
 * Builds software service info from a device service representation. The base fields and most of
 * this class's fields are read from that representation once, in the constructor. The
 * customization, software category, link, track link and rollback counters come from separate
 * arguments instead. Getters return the stored values unchanged, except getSpc, which derives its
 * value from the customization's sales items. The fields are not final, but the shown code assigns
 * them only in the constructor.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.AndroidVersionUpdateType;
import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceInfoRepresentation;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.service.SalesItem;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceInfoRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.ECSAbstractServiceInfoRepresentationImpl;

import java.util.List;
import java.util.Set;

public class ECSSoftwareServiceInfoRepImpl extends ECSAbstractServiceInfoRepresentationImpl
        implements ECSSoftwareServiceInfoRepresentation {

    private Customization aCustomization;
    private String aOwner;
    private String aSoftwareVersion;
    private String aSoftwareCategory;
    private String aId;
    private String aMetaServiceKey;
    private String aSimlockCustomized;
    private Link aTrackLink;
    private String aAndroidVersion;
    private AndroidVersionUpdateType aAndroidVersionType;

    /**
     * pRepresentation must be non-null, because its getters are already called in the super call.
     * The base receives pLink and pRollbackCounters from the arguments.
     */
    public ECSSoftwareServiceInfoRepImpl(SoftwareDeviceServiceInfoRepresentation pRepresentation,
            Customization pCustomization, String pSoftwareCategory, Link pLink,
            Link pTrackLink, Set<RollbackCounter> pRollbackCounters) {
        super(pRepresentation.getName(), pRepresentation.getModelId(), pRepresentation.getModelName(),
                pRepresentation.getLogicType(), pLink, pRepresentation.getProductId(),
                pRepresentation.getProductName(), pRepresentation.getReleaseState(), pRollbackCounters);
        // Stores the references the representation returns at this point. This object does not
        // query the representation again, so later changes to it are not picked up.
        this.aId = pRepresentation.getId();
        this.aCustomization = pCustomization;
        this.aSoftwareVersion = pRepresentation.getSoftwareVersion();
        this.aOwner = pRepresentation.getOwner();
        this.aSimlockCustomized = pRepresentation.getSimlockCustomized();
        this.aSoftwareCategory = pSoftwareCategory;
        this.aMetaServiceKey = pRepresentation.getMetaServiceKey();
        this.aTrackLink = pTrackLink;
        this.aAndroidVersion = pRepresentation.getAndroidVersion();
        this.aAndroidVersionType = pRepresentation.getAndroidVersionUpdateType();
    }

    public String getId() {
        return aId;
    }

    public Customization getCustomization() {
        return aCustomization;
    }

    public String getSoftwareVersion() {
        return aSoftwareVersion;
    }

    public String getMetaServiceKey() {
        return aMetaServiceKey;
    }

    public String getOwner() {
        return aOwner;
    }

    public String getSimlockCustomized() {
        return aSimlockCustomized;
    }

    public String getSpc() {
        // Goes through getCustomization rather than the field, so an override of that getter
        // decides which customization is used.
        Customization vCustomization = getCustomization();
        if (vCustomization != null) {
            List<SalesItem> vList = vCustomization.getSalesItems();
            // Returns an spc only when there is exactly one sales item. For example, items [A]
            // give A's spc, while items [A, B] give null. No customization, a null list or an
            // empty list also lead to null.
            if (vList != null && vList.size() == 1) {
                return vList.get(0).getSpc();
            }
        }
        return null;
    }

    public Link getTrackLink() {
        return aTrackLink;
    }

    public String getSoftwareCategory() {
        return aSoftwareCategory;
    }

    public String getAndroidVersion() {
        return aAndroidVersion;
    }

    public AndroidVersionUpdateType getAndroidVersionUpdateType() {
        return aAndroidVersionType;
    }
}

/*
 * Extends the software service info with file resources, software components, hardware
 * customization keys, a hardware setup key and a security state. The constructor first lets the
 * parent read the shared values from the device service representation. It then reads the two
 * hardware keys from the same representation and wraps the two passed lists in unmodifiable views.
 * Getters hand out read-only views rather than copies, so later changes to the source collections
 * still show through.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.software;

import com.velnenor.cs.ess.dist.representation.deviceservice.SoftwareDeviceServiceRepresentation;
import com.velnenor.cs.ess.shared.service.security.SecurityStateType;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.Customization;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.software.ECSSoftwareServiceRepresentation;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ECSSoftwareServiceRepImpl extends ECSSoftwareServiceInfoRepImpl
        implements ECSSoftwareServiceRepresentation {

    private final List<FileResource> aFileResourceList;
    private final List<SoftwareComponent> aSoftwareComponents;
    private final Set<String> aHWCustomizationKeys;
    private final String aHWSetupKey;
    private final SecurityStateType aSecurityStateType;

    public ECSSoftwareServiceRepImpl(SoftwareDeviceServiceRepresentation pRepresentation,
            Customization pCustomizationRepresentation, String pSoftwareCategory, Link pLink, Link pTrackLink, List<SoftwareComponent> pSoftwareComponents,
            List<FileResource> pFileResources, SecurityStateType pSecurityStateType, Set<RollbackCounter> pRollbackCounters) {
        super(pRepresentation, pCustomizationRepresentation, pSoftwareCategory, pLink, pTrackLink, pRollbackCounters);
        // Collections.unmodifiableList throws NullPointerException on null, so pFileResources and
        // pSoftwareComponents must be non-null.
        aFileResourceList = Collections.unmodifiableList(pFileResources);
        aSoftwareComponents = Collections.unmodifiableList(pSoftwareComponents);
        // The set is stored as returned, without wrapping. A null set is accepted here, but it
        // makes getHWCustomizationKeys throw NullPointerException, because unmodifiableSet rejects
        // null.
        aHWCustomizationKeys = pRepresentation.getHWCustomizationKeys();
        aHWSetupKey = pRepresentation.getHwSetupKey();
        aSecurityStateType = pSecurityStateType;
    }

    public List<FileResource> getFileResources() {
        // Wrapping the already unmodifiable list again still gives a read-only view backed by the
        // caller's original list.
        return Collections.unmodifiableList(aFileResourceList);
    }

    public List<SoftwareComponent> getSoftwareComponents() {
        return Collections.unmodifiableList(aSoftwareComponents);
    }

    public Set<String> getHWCustomizationKeys() {
        return Collections.unmodifiableSet(aHWCustomizationKeys);
    }

    public String getHwSetupKey() {
        return aHWSetupKey;
    }

    public SecurityStateType getSecurityStateType() {
        return aSecurityStateType;
    }

}

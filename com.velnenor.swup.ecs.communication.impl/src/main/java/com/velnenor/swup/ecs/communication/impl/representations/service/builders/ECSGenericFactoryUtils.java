/*
 * Stateless static helpers that turn distribution-side representations into the domain and ECS
 * types the service factories need. File resources become software components or FileResource
 * objects, and config entries become ECS config entries. Links are copied field by field, chunk
 * lists become ECS chunk lists and anti-rollback counters become RollbackCounter sets.
 * ECSSoftwareServiceFactoryUtils, and through it ECSSoftwareServiceFactory, call these as
 * inherited statics. Null handling differs from method to method.
 */
package com.velnenor.swup.ecs.communication.impl.representations.service.builders;

import com.velnenor.cs.ess.dist.representation.deviceservice.AntiRollbackCounterRepresentation;
import com.velnenor.cs.ess.dist.representation.deviceservice.ServiceConfigEntryRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkListRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileChunkRepresentation;
import com.velnenor.cs.ess.dist.representation.file.FileResourceRepresentation;
import com.velnenor.cs.ma.domain.service.Link;
import com.velnenor.cs.ma.domain.sw.FileResource;
import com.velnenor.cs.ma.domain.sw.RollbackCounter;
import com.velnenor.cs.ma.domain.sw.SoftwareComponent;
import com.velnenor.swup.ecs.communication.api.service.ECSServiceConfigEntryRepresentation;
import com.velnenor.swup.ecs.communication.api.service.file.ECSFileChunkListRepresentation;
import com.velnenor.swup.ecs.communication.impl.representations.service.file.ECSFileChunkListRepresentationImpl;
import com.velnenor.swup.ecs.communication.impl.representations.service.file.ECSFileChunkRepresentationImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ECSGenericFactoryUtils {

    /**
     * Builds one software component per file resource, in list order, using the file key as the
     * type, the file id as the id and the file version as the version. A null list yields an
     * immutable empty list, so a caller must not add to the result in that case.
     */
    public static List<SoftwareComponent> createSWComponentsFromFileResources(List<FileResourceRepresentation> pServerComponents) {
        if (pServerComponents == null) {
            return Collections.emptyList();
        }
        final List<SoftwareComponent> vSoftwareComponentList = new ArrayList<SoftwareComponent>();
        for (FileResourceRepresentation vFileResourceRep : pServerComponents) {
            String vId = vFileResourceRep.getFileId();
            String vType = vFileResourceRep.getFileKey();
            String vVersion = vFileResourceRep.getFileVersion();
            SoftwareComponent vSoftwareComponent = new SoftwareComponent(vType, vId, vVersion);
            vSoftwareComponentList.add(vSoftwareComponent);
        }
        return vSoftwareComponentList;
    }

    public static List<FileResource> createFileResources(
            List<FileResourceRepresentation> pFileResourceRepresentations) {
        List<FileResource> vFileResources = new ArrayList<FileResource>();
        // The list, and each entry's link and release state, must be non-null, because getHref and
        // name() are called on them directly. The release state is stored as its enum constant
        // name.
        for (FileResourceRepresentation vFileResourceRepresentation : pFileResourceRepresentations) {
                 vFileResources.add(new FileResource(vFileResourceRepresentation.getName(),
                         vFileResourceRepresentation.getLink().getHref(),
                         vFileResourceRepresentation.getSize(),
                         vFileResourceRepresentation.getFileKey(),
                         vFileResourceRepresentation.getContentId(),
                         vFileResourceRepresentation.getFileId(),
                         vFileResourceRepresentation.getFileVersion(),
                         vFileResourceRepresentation.getReleaseState().name()));
         }
        return vFileResources;
    }

    public static List<ECSServiceConfigEntryRepresentation> createServieceConfigEntries(
            List<ServiceConfigEntryRepresentation> pConfigEntryRepresentations) {
        List<ECSServiceConfigEntryRepresentation> vECSServiceConfigEntryRepresentations
                = new ArrayList<ECSServiceConfigEntryRepresentation>();

        for (ServiceConfigEntryRepresentation vConfigEntryRepresentation : pConfigEntryRepresentations) {
            // Each entry is mapped in order from its string key and its value. The input list must
            // not be null.
            ECSServiceConfigEntryRepresentation vECSServiceConfigEntry = new ECSServiceConfigEntryRepresentation(
                    vConfigEntryRepresentation.getStringKey(), vConfigEntryRepresentation.getValue());
            vECSServiceConfigEntryRepresentations.add(vECSServiceConfigEntry);
        }
        return vECSServiceConfigEntryRepresentations;
    }

    public static Link createLink(com.velnenor.cs.ess.dist.representation.Link pTrackLink) {
        // Copies rel, href and type into a domain Link. A null input gives null back, so optional
        // links such as track links can be passed straight through.
        if(pTrackLink != null) {
            return new Link(pTrackLink.getRel(), pTrackLink.getHref(), pTrackLink.getType());
        }
        return null;
    }

    public static ECSFileChunkListRepresentation create(FileChunkListRepresentation pChunkListRepresentation) {
        final ECSFileChunkListRepresentation vReturnChunkListRepresentation
                = new ECSFileChunkListRepresentationImpl();
        // Chunks are added in source order with their size, converted link and chunk number. A
        // chunk with no link gets a null link rather than failing.
        for (FileChunkRepresentation vChunkRepresentation : pChunkListRepresentation.getFiles()) {
            vReturnChunkListRepresentation.addFileChunkRepresentation(
                    new ECSFileChunkRepresentationImpl(
                            vChunkRepresentation.getSize(),
                            createLink(vChunkRepresentation.getLink()),
                            vChunkRepresentation.getChunkNumber()));
        }
        // The content id is set only after all chunks have been added to the list, which starts
        // out empty.
        vReturnChunkListRepresentation.setContentId(pChunkListRepresentation.getContentId());
        return vReturnChunkListRepresentation;
    }

    public static Set<RollbackCounter> createRollbackCounters(Set<AntiRollbackCounterRepresentation> pRollbackCounterRepresentation) {
        // Always returns a new mutable set. It is empty when the input is null; otherwise it holds
        // one counter per key/value entry, and entries that RollbackCounter considers equal
        // collapse into one.
        Set<RollbackCounter> vRollbackCounters = new HashSet<RollbackCounter>();
        if (pRollbackCounterRepresentation != null) {
            for (AntiRollbackCounterRepresentation vRollbackCounterRep : pRollbackCounterRepresentation) {
                vRollbackCounters.add(new RollbackCounter(vRollbackCounterRep.getKey(), vRollbackCounterRep.getValue()));
            }
            return vRollbackCounters;
        }
        return vRollbackCounters;
    }
}

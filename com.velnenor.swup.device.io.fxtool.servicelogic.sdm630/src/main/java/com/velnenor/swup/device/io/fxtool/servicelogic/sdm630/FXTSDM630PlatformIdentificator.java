/*
 * Identifies the platform by reading rollback counters over FxTool and turning the first one into
 * a "RollbackCounterVbmeta" identifier. The protocol service is looked up from the OSGi bundle
 * context on each call, and the channel argument is narrowed to its FxTool sub-channel before use.
 * A failure while reading the counters is swallowed, so the result then holds no identifiers, and
 * the flag list is always empty.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificationException;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.ma.domain.identifier.Flag;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class FXTSDM630PlatformIdentificator implements PlatformIdentificator {

    @Override
    public IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel) throws
        PlatformIdentificationException {
        List<Identifier> vIdentifiers = new ArrayList<>();

        FxToolProtocol vProtocol = initProtocol();
        FxToolChannel vChannel = pChannel.getSubChannel(FxToolChannel.class);

        // The identifier is absent when the device reports no counters or when the read throws
        // IOException.
        Optional<Identifier> vRollbackCounterVbmeta = getRollBackCounterVbmeta(vProtocol, vChannel);
        vRollbackCounterVbmeta.ifPresent(vIdentifiers::add);

        /* No flags are collected; an empty list is returned */
        List<Flag> vFlags = new ArrayList<>();

        return new IdentifiersAndFlags(vIdentifiers, vFlags);
    }

    private static Optional<Identifier> getRollBackCounterVbmeta(FxToolProtocol pProtocol, FxToolChannel pChannel)
        throws PlatformIdentificationException {
        try {
            // Only the first counter is used: for a list ["3","5"] the identifier value is "3" and
            // later entries are ignored.
            List<String> vRollbackCounters = pProtocol.getRollbackCounters(pChannel);
            if (!vRollbackCounters.isEmpty()) {
                return Optional.ofNullable(new Identifier(
                    "RollbackCounterVbmeta",
                    vRollbackCounters.get(0), true));
            }
            return Optional.empty();
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private FxToolProtocol initProtocol() {
        // Resolves the bundle that loaded this class, then fetches the protocol by the service
        // name "PROTOCOL_FXTOOL" and types it as FxToolProtocol.
        BundleContext vBundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility vProtocolUtility = new ProtocolServiceUtility(vBundleContext);
        return vProtocolUtility.getProtocolService("PROTOCOL_FXTOOL", FxToolProtocol.class);
    }
}

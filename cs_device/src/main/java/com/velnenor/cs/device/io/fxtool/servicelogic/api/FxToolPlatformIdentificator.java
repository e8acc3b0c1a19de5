package com.velnenor.cs.device.io.fxtool.servicelogic.api;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolConstants;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.PlatformIdentificator;
import com.velnenor.cs.ma.domain.identifier.Identifier;
import com.velnenor.cs.ma.domain.identifier.IdentifiersAndFlags;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.FrameworkUtil;

/**
 * The identification that the FxTool platforms with verified boot share: the device's rollback
 * counters, the vbmeta counter as "RollbackCounterVbmeta" and the others numbered from 1, which
 * the backend matches against its services; no flags. A device without counters is identified
 * all the same. The protocol is looked up through the bundle of the concrete class.
 */
public class FxToolPlatformIdentificator implements PlatformIdentificator {

    @Override
    public IdentifiersAndFlags getIdentifiersAndFlags(GenericChannel pChannel) {
        List<Identifier> vIdentifiers = new ArrayList<>();
        FxToolProtocol vProtocol = new ProtocolServiceUtility(FrameworkUtil.getBundle(getClass()).getBundleContext())
            .getProtocolService(FxToolConstants.PROTOCOL_FXTOOL, FxToolProtocol.class);
        try {
            List<String> vCounters = vProtocol.getRollbackCounters(pChannel.getSubChannel(FxToolChannel.class));
            for (int i = 0; i < vCounters.size(); i++) {
                vIdentifiers.add(new Identifier(i == 0 ? "RollbackCounterVbmeta" : "RollbackCounter" + i,
                    vCounters.get(i), true));
            }
        } catch (IOException pEx) {
            // The device gives no counters.
        }
        return new IdentifiersAndFlags(vIdentifiers, List.of());
    }
}

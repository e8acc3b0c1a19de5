package com.velnenor.cs.ma.client.api.util;

import com.velnenor.cs.ma.client.api.InstructionState;
import com.velnenor.cs.ma.client.api.UIResourceService;
import com.velnenor.cs.osgi.util.OSGiServiceLookUpUtil;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

/**
 * Reads UI resources through the registered {@link UIResourceService}.
 */
public class UIResourceUtil {

    private final OSGiServiceLookUpUtil aServiceLookUp;

    /**
     * @param pContext the context to look the service up with
     */
    public UIResourceUtil(BundleContext pContext) {
        aServiceLookUp = new OSGiServiceLookUpUtil(pContext);
    }

    /**
     * @param pProductId a product id
     * @return the instruction texts of the product per repair step, empty without the service
     */
    public Map<InstructionState, List<String>> getInstructions(String pProductId) {
        UIResourceService vService = aServiceLookUp.getService(UIResourceService.class);
        return vService == null ? Map.of() : vService.getInstructionsFromProdId(pProductId);
    }

    /**
     * @param pProductId a product id
     * @param pModelId a model id, or null
     * @param pDefaultIfMissing true to fall back to the default image
     * @return the image bytes, or null when there is none or no service
     */
    public byte[] getDeviceImageFromProductIdAndModel(String pProductId, String pModelId, boolean pDefaultIfMissing) {
        UIResourceService vService = aServiceLookUp.getService(UIResourceService.class);
        return vService == null ? null
                : vService.getImageResourceFromProductIdAndModel(pProductId, pModelId, pDefaultIfMissing);
    }
}

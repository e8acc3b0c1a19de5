package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnenor.cs.ess.shared.service.security.SecurityStateType;

import java.util.Optional;

import org.junit.jupiter.api.Test;

/** Which phones are erased securely: the XFL version decides for a phone that is not commercial. */
class SecureEraseTest {

    @Test
    void xflVersionsBelow30AreLegacyByNumber() {
        FXTMSM8998MSCL vLogic = new FXTMSM8998MSCL(null, null);
        Optional<SecurityStateType> vNonCommercial = Optional.of(SecurityStateType.NON_COMMERCIAL);
        assertTrue(vLogic.needsSecureErase(vNonCommercial, Optional.of("XFL-MSM8998-N-4")));
        assertFalse(vLogic.needsSecureErase(vNonCommercial, Optional.of("XFL-MSM8998-N-100")));
    }
}

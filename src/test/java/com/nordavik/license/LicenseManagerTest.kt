package com.nordavik.license

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {

    private val manager = LicenseManager(RuntimeEnvironment.getApplication())

    @Test
    fun pastTheBuiltInExpiryTheLicenceIsInvalidAndAWrongCodeIsRefused() {
        assertFalse(manager.isLicenseValid())
        assertEquals(0, manager.getDaysRemaining())
        assertEquals(LicenseManager.ActivationResult.Invalid, manager.activateWithCode("NONO-0000-0000"))
        assertEquals(LicenseManager.ActivationResult.Invalid, manager.activateWithCode("not a code"))
        assertFalse(manager.isLicenseValid())
    }
}

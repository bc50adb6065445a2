/*
 * Robolectric tests of NetworkAdapter helpers, checked through what they produce: JSON, manifest
 * metadata, log lines and answers read from MediationServices and SettingsHolder. The test adapter
 * does nothing on initialization and only records the privacy settings it is handed.
 */
package com.velvovik.mediation

import android.os.Bundle
import android.util.Log
import ads.AdSize
import com.velvovik.internal.services.MediationServices
import config.SettingsHolder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class NetworkAdapterServicesTest {
    private class TestAdapter : NetworkAdapter("services") {
        var privacy: PrivacySettings? = null
        override fun initMain() {}
        override fun getVersionAndVerify() = "1"
        override fun getRequiredVersion() = "1"
        override fun onUserPrivacyChanged(privacy: PrivacySettings) {
            this.privacy = privacy
        }
    }

    private val adapter = TestAdapter()

    @Test
    fun remoteFieldCarriesItsArgumentsAndTheSizeWhenGiven() {
        // The type is expected to be "rtb", the key under which RemoteFieldRequest.build stores
        // its prefix.
        val sized = JSONObject(adapter.getRemoteField(1, AdSize(320, 50), true, false))
        assertEquals("rtb", sized.getString("type"))
        assertEquals(1, sized.getInt("adType"))
        assertTrue(sized.getBoolean("networkCanComply"))
        assertFalse(sized.getBoolean("requireInstall"))
        assertEquals(320, sized.getInt("width"))
        assertEquals(50, sized.getInt("height"))

        val unsized = JSONObject(adapter.getRemoteField(2, null, false, true))
        assertEquals(2, unsized.getInt("adType"))
        assertTrue(unsized.getBoolean("requireInstall"))
        // A null size omits width and height entirely.
        assertFalse(unsized.has("width") || unsized.has("height"))
    }

    @Test
    fun metaDataIsReadFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        // Writes metadata into Robolectric's record of this app's package, which
        // getApplicationInfo then returns.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("net.app_id", "A1") }
        // MediationServices.getMetaData gives null without a context, so one is set first.
        MediationServices.contextService = ContextService(app)
        assertEquals("A1", adapter.getMetaData("net.app_id"))
        assertNull(adapter.getMetaData("net.missing"))
    }

    @Test
    fun android8AnrAvoidanceFollowsBit0OfTheFlags() {
        // Bit 0 decides: 2 is binary 10, bit 0 clear, so avoidance is allowed; 3 is binary 11, bit
        // 0 set, so it is not.
        MediationServices.flags = 2
        assertTrue(adapter.isAvoidAndroid8ANRAllowed())
        MediationServices.flags = 3
        assertFalse(adapter.isAvoidAndroid8ANRAllowed())
    }

    @Test
    fun constValueIsEmptyForAMissingClassOrConstant() {
        // Integer.MAX_VALUE comes back as decimal text; an unknown class and an unknown field both
        // give an empty string without throwing.
        assertEquals("2147483647", adapter.getConstValue("java.lang.Integer", "MAX_VALUE"))
        assertEquals("", adapter.getConstValue("com.missing.Sdk", "VERSION"))
        assertEquals("", adapter.getConstValue("java.lang.Integer", "VERSION"))
    }

    @Test
    fun logWritesOnlyInDebugModeAndWarningAlways() {
        SettingsHolder.settings.debugMode = false
        adapter.log("hidden")
        adapter.warning("careful")
        SettingsHolder.settings.debugMode = true
        adapter.log("shown")
        // debugMode is process-wide in SettingsHolder, so it goes back to false before the
        // asserts.
        SettingsHolder.settings.debugMode = false
        // Two entries only: "hidden" was dropped with debug off, the warning was written
        // regardless, and both carry the prefix "In [services] ".
        val logs = ShadowLog.getLogsForTag("CAS.AI").map { it.type to it.msg }
        assertEquals(
            listOf(Log.WARN to "In [services] careful", Log.DEBUG to "In [services] shown"),
            logs
        )
    }

    @Test
    fun migrationHandsOnThePrivacySettings() {
        val privacy = PrivacySettings()
        MediationServices.privacySettings = privacy
        // The very instance in MediationServices must arrive, checked by identity.
        adapter.migrateToMediation("old", 1, AdInfo())
        assertSame(privacy, adapter.privacy)
    }
}

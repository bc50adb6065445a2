/*
 * Base class for each network's ad adapter: it tracks an integer initialization state and runs the
 * initialization lifecycle. initialize() checks the integration, queues listeners and calls
 * performInitialization. That method waits while this network is in the mediation's locked list,
 * runs the subclass's initMain and schedules a 15-second timeout. A subclass reports completion
 * through onInitialized, which runs finishInitialization on TaskScheduler to set state 0 or 52 and
 * notify the queued listeners; after a failure it schedules a reset to 1 after 30 seconds. The
 * other open members are hooks with empty, null or throwing defaults, plus accessors that delegate
 * to MediationServices and SettingsHolder.
 */
package com.velvovik.mediation

import ads.AdSettings
import ads.AdSize
import ads.MediationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.CallSuper
import androidx.annotation.EmptySuper
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.mediation.RemoteFieldRequest
import com.velvovik.internal.services.MediationServices
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.TaskScheduler
import config.SettingsHolder
import kotlin.reflect.KClass

/**
 * net tags every log line and is the name looked up in the mediation's locked-network list.
 */
abstract class NetworkAdapter(val net: String) {

    /**
     * Initialization state: 0 initialized, 1 not initialized, 2 initializing,
     * 40 timed out, 52 failed, 71 delayed by a locked network.
     */
    internal var state = 1

    /**
     * Holds the reason for the last failure or delay; success, a restart and the 30-second reset
     * clear it.
     */
    internal var errorMessage: String? = null

    var appID = ""

    internal val adTypeECPM = FloatArray(3)

    /**
     * Writes only in debug mode, while warning always writes.
     */
    fun log(message: String) {
        if (MediationServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "In [$net] $message")
        }
    }

    fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "In [$net] $message")
    }

    @EmptySuper
    @MainThread
    open fun initMainFromSecondProcess(context: Context) {
    }

    @WorkerThread
    abstract fun initMain()

    /**
     * Moves only state 1 to 0, so a call during initialization (2) or after a failure leaves the
     * state as it is.
     */
    protected fun skipInitialize() {
        if (state == 1) {
            state = 0
        }
    }

    @WorkerThread
    open fun migrateToMediation(
        network: String,
        oldNetworkVersion: Int,
        info: AdInfo
    ) {
        // The default re-applies the current privacy settings, so an override that calls super
        // still passes consent to the network.
        onUserPrivacyChanged(getPrivacySettings())
    }

    @WorkerThread
    open fun connectToOwnMediation(unit: BiddingUnit) {
    }

    @EmptySuper
    @WorkerThread
    open fun initBidding(adType: Int, info: AdInfo, adSize: AdSize?): BiddingUnit? {
        return null
    }

    @WorkerThread
    open fun initBanner(info: AdInfo, size: AdSize): BannerAd {
        // The banner, interstitial and rewarded defaults throw, so an adapter that serves a format
        // must override its factory.
        throw NotImplementedError()
    }

    open fun initAppOpenAd(settings: String, manager: MediationManager): AppOpenAd? {
        return null
    }

    @WorkerThread
    open fun initInterstitial(info: AdInfo): FullscreenAd {
        throw NotImplementedError()
    }

    @WorkerThread
    open fun initRewarded(info: AdInfo): FullscreenAd {
        throw NotImplementedError()
    }

    @EmptySuper
    @WorkerThread
    open fun prepareSettings(info: AdInfo) {
    }

    /**
     * @return `true` if the adapter is initialized; otherwise, `false`.
     * Default value is `true` when [state] is 0.
     */
    open fun isInitialized(): Boolean {
        // initialize, finishInitialization and the timeout check all go through this, so an
        // override can report success no matter what state holds.
        return state == 0
    }

    @WorkerThread
    open fun isEarlyInit(): Boolean {
        return false
    }

    open fun supportBidding(): Int {
        return 1031
    }

    open fun isWaterfallAllowedWithBidding(): Boolean {
        return false
    }

    @EmptySuper
    open fun onMuteAdSoundsChanged(mute: Boolean) {
    }

    @EmptySuper
    open fun onUserPrivacyChanged(privacy: PrivacySettings) {
    }

    @EmptySuper
    open fun onDebugModeChanged(debug: Boolean) {
    }

    @CallSuper
    open fun onInitializeTimeout() {
        // Marked CallSuper because this sets state 40 and notifies listeners; the listeners stay
        // queued, so a later successful onInitialized notifies them again and then clears them.
        state = 40
        errorMessage = "canceled by time out"
        Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] canceled by time out")
        initListeners?.forEach { it.onMediationInitialized(this) }
    }

    /**
     * Subclasses call this when their SDK finishes; a null errorMsg means success, and the result
     * is applied on the scheduler after delayMillis (10 ms by default), not on the caller's
     * thread.
     */
    fun onInitialized(errorMsg: String? = null, delayMillis: Int = 10) {
        TaskScheduler.schedule(delayMillis) {
            finishInitialization(errorMsg)
        }
    }

    /**
     * Example: with a null errorMsg, state becomes 0 and listeners are notified and cleared. With
     * "x" and isInitialized false, state becomes 52, listeners are notified but kept, and a reset
     * is scheduled. With "x" and an override reporting true, state is left as it is.
     */
    private fun finishInitialization(errorMsg: String?) {
        if (errorMsg == null) {
            if (MediationServices.isDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Successes")
            }
            state = 0
            errorMessage = null
        }
        if (isInitialized()) {
            initListeners?.forEach { it.onMediationInitialized(this) }
        } else {
            // This fallback applies only when success was reported but isInitialized still returns
            // false.
            val error = errorMsg ?: "Adapter logic error. Override isInitialized is wrong!"
            Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] $error")
            state = 52
            errorMessage = error
            // Allow a new initialization attempt after the failure.
            TaskScheduler.schedule(30000) {
                // Resets only when nothing else changed the state during the 30 seconds, so an
                // init that succeeded or restarted in the meantime is kept.
                if (state == 52) {
                    state = 1
                    errorMessage = null
                    if (MediationServices.isDebugMode()) {
                        Log.println(
                            Log.DEBUG,
                            "CAS.AI",
                            "Initialization [$net] Restored"
                        )
                    }
                }
            }
            initListeners?.forEach { it.onMediationInitialized(this) }
        }
        if (errorMsg == null) {
            // Listeners are released only on success; after a failure they stay queued for the
            // next attempt.
            initListeners = null
        }
    }

    @EmptySuper
    @WorkerThread
    open fun getVerifyError(): String? {
        // Return a non-empty error message if the integration is incorrect.
        return null
    }

    /**
     * Returns the SDK version and verifies the integration.
     */
    @WorkerThread
    abstract fun getVersionAndVerify(): String

    /**
     * @return The SDK version required by this adapter.
     */
    @WorkerThread
    abstract fun getRequiredVersion(): String

    /**
     * Fetches the current version of the Adapter.
     *
     * @return The current version of the Adapter.
     */
    @EmptySuper
    @WorkerThread
    open fun getAdapterVersion(): String {
        return ""
    }

    @EmptySuper
    @WorkerThread
    open fun getNetworkClass(): KClass<out Any> {
        // Override this method to return the main class of the SDK/Network.
        return NetworkAdapter::class
    }

    /**
     * @return `null` when there are no integration issues, otherwise an error message.
     */
    @EmptySuper
    @WorkerThread
    open fun getIntegrationError(context: Context): String? {
        return null
    }

    /**
     * States: 0 or an override reporting true is normalized to 0 and the listener is told at once.
     * With 2 the listener is queued. With 52 or 40 the listener is told at once, with no retry.
     * Any other state (1, 71) is verified, then initialization starts; a failed verification
     * tells the listener at once with 52.
     */
    internal fun initialize(initListener: InitListener? = null) {
        // An override that reports true is written back as state 0, so the state checks below stay
        // consistent.
        if (isInitialized()) {
            state = 0
            errorMessage = null
            initListener?.onMediationInitialized(this)
            return
        }
        when (state) {
            2 -> {
                // The contains check means a listener passed several times is notified once per
                // round.
                if (initListener != null) {
                    val listeners = initListeners
                    if (listeners == null) {
                        initListeners = mutableListOf(initListener)
                    } else if (!listeners.contains(initListener)) {
                        listeners.add(initListener)
                    }
                }
            }
            52, 40 -> initListener?.onMediationInitialized(this)
            else -> {
                // A failed verification stores state 52, so later calls take the 52 branch without
                // verifying again.
                if (validateBeforeInit()) {
                    if (initListener != null) {
                        val listeners = initListeners
                        if (listeners == null) {
                            initListeners = mutableListOf(initListener)
                        } else if (!listeners.contains(initListener)) {
                            listeners.add(initListener)
                        }
                    }
                    // State must be 2 first, because performInitialization returns at once unless
                    // the state is 2 or 71.
                    state = 2
                    performInitialization()
                } else {
                    initListener?.onMediationInitialized(this)
                }
            }
        }
    }

    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        // Removes the name from the locked list, then resumes that network's adapter if it was
        // held at 71.
        MediationServices.getMediation().getLockedNetworks()?.remove(network)

        val adapter = MediationServices.getMediation().findAdapter(network)
        if (adapter != null && adapter.state == 71) {
            adapter.performInitialization()
        }
    }

    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        // add is chained with ?: so that, when no list exists yet, a new list holding this name is
        // set instead.
        MediationServices.getMediation().getLockedNetworks()?.add(network)
            ?: MediationServices.getMediation().setLockedNetworks(mutableListOf(network))
    }

    /**
     * This is null when no listener is queued; initialize, the timeout and both completion paths
     * share it.
     */
    private var initListeners: MutableList<InitListener>? = null

    internal fun validateBeforeInit(): Boolean {
        // An exception from getVerifyError becomes its text, so it counts as a verification
        // failure.
        val verifyError = try {
            getVerifyError()
        } catch (t: Throwable) {
            t.toString()
        }
        if (verifyError.isNullOrEmpty()) return true

        Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] Verification failed: $verifyError")
        state = 52
        errorMessage = verifyError
        return false
    }

    private fun performInitialization() {
        // This guard makes the retries from unlockInitializeNetwork or the Activity wait do
        // nothing once init has finished or failed.
        if (state != 2 && state != 71) return

        val lockedNetworks = MediationServices.getMediation().getLockedNetworks()

        // While locked, state becomes 71 and listeners hear of the delay but stay queued until
        // unlockInitializeNetwork runs this again.
        if (lockedNetworks != null && lockedNetworks.contains(net)) {
            if (MediationServices.isDebugMode()) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "Initialization [$net] Delayed init cause by locked another network"
                )
            }
            state = 71
            errorMessage = "Delayed init cause by locked another network"
            initListeners?.forEach { it.onMediationInitialized(this) }
            return
        }

        state = 2
        errorMessage = null
        if (MediationServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Begin")
        }
        try {
            initMain()
            // The timeout is scheduled only when initMain did not finish at once, and it checks
            // the state again when it fires 15000 ms later.
            if (!isInitialized() && state == 2) {
                TaskScheduler.schedule(15000) {
                    try {
                        if (!isInitialized() && state == 2) {
                            onInitializeTimeout()
                        }
                    } catch (t: Throwable) {
                        Log.e("CAS.AI", "Initialization [$net] timeout error: ${t.javaClass.name}", t)
                    }
                }
            }
        } catch (e: ActivityNotFoundException) {
            if (MediationServices.isDebugMode()) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "Initialization [$net] Delayed to wait Activity"
                )
            }
            // State stays 2 while waiting, so initialize keeps queueing listeners and the retry
            // passes the entry guard.
            val task = Runnable {
                performInitialization()
            }
            // When no Activity callback can be posted, the retry runs after 2000 ms instead.
            if (!MediationServices.postOnActivityAvailable(task)) {
                TaskScheduler.schedule(2000, task)
            }
        } catch (t: Throwable) {
            state = 52
            // A missing SDK class yields a fixed message without a stack trace; other errors are
            // logged and their message is kept, which may be null.
            errorMessage = if (t is NoClassDefFoundError || t is ClassNotFoundException) {
                "SDK Not Found"
            } else {
                Log.e("CAS.AI", "Initialization [$net] failed: ${t.javaClass.name}", t)
                t.message
            }
            initListeners?.forEach { it.onMediationInitialized(this) }
            // Unlike finishInitialization, this failure path releases the listeners, so later
            // calls see only state 52.
            initListeners = null
        }
    }

    fun getRemoteField(
        adType: Int,
        size: AdSize?,
        networkCanComply: Boolean,
        requireInstall: Boolean
    ): String {
        // The request is always built with the "rtb" tag and the caller's ad type, size and flags.
        return RemoteFieldRequest()
            .build("rtb", adType, size, networkCanComply, requireInstall)
    }

    fun getUserID(): String {
        return MediationServices.getUserId()
    }

    fun getMetaData(key: String): String? {
        return MediationServices.getMetaData(key)
    }

    fun getSettings(): AdSettings {
        return SettingsHolder.settings
    }

    fun getPrivacySettings(): PrivacySettings {
        return MediationServices.getPrivacySettings()
    }

    fun getContextService(): ContextService {
        return MediationServices.getContextService()
    }

    @Suppress("PrivateApi")
    fun getConstValue(className: String, constName: String): String {
        // A class or constant that cannot be read yields an empty string.
        val clazz = try {
            // A class that cannot be loaded ends the lookup with an empty string.
            Class.forName(className)
        } catch (_: Throwable) {
            null
        } ?: return ""

        return try {
            // get(null) reads a static field; a null value or any reflection error also gives an
            // empty string.
            clazz.getDeclaredField(constName).get(null)?.toString() ?: ""
        } catch (_: Throwable) {
            ""
        }
    }

    fun isDemoAdMode(): Boolean {
        return MediationServices.isDemoMode()
    }

    fun isAvoidAndroid8ANRAllowed(): Boolean {
        // This is true only when bit 0 of the MediationServices flags is clear.
        return (MediationServices.getFlags() and 1) != 1
    }
}

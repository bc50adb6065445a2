/*
 * A process-wide holder for what the app sets and for the single Mediation registry. isDebugMode
 * reads SettingsHolder on every call instead of storing a copy, so it follows later changes.
 * Without a context service, getMetaData gives null, postOnActivityAvailable gives false and
 * getContextService throws.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.velvovik.internal.mediation.Mediation
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.PrivacySettings
import com.velvovik.sdk.base.TaskScheduler
import config.SettingsHolder

/**
 * The SDK's services as the app sets them.
 */
object MediationServices {
    @JvmField
    var userId = ""

    @JvmField
    var flags = 0

    @JvmField
    var demoMode = false

    @JvmField
    var privacySettings = PrivacySettings()

    @JvmField
    var contextService: ContextService? = null

    /**
     * Created once with this object, so all getMediation callers share it.
     */
    private val mediation = Mediation()

    fun getMediation(): Mediation = mediation

    fun isDebugMode(): Boolean = SettingsHolder.settings.debugMode

    fun getUserId(): String = userId

    fun getFlags(): Int = flags

    fun isDemoMode(): Boolean = demoMode

    fun getPrivacySettings(): PrivacySettings = privacySettings

    fun getContextService(): ContextService = contextService!!

    /**
     * The value of the app's manifest meta-data under [key], or null when it has none.
     */
    @Suppress("DEPRECATION")
    fun getMetaData(key: String): String? {
        val context = contextService?.context ?: return null
        val info = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // No manifest metadata or no such key gives null; other values go through toString, so an
        // integer 5 becomes "5".
        return info.metaData?.get(key)?.toString()
    }

    /**
     * Hands [task] to the worker thread when the next Activity of the app resumes.
     * @return `false` when there is no Application to watch.
     */
    fun postOnActivityAvailable(task: Runnable): Boolean {
        // Only an Application can register lifecycle callbacks, so no context, or a
        // non-Application one, ends here with false.
        val app = contextService?.context?.applicationContext as? Application ?: return false
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Unregistering at once makes this one-shot: only the first resume after
                // registration posts the task.
                app.unregisterActivityLifecycleCallbacks(this)
                // Even at delay 0 the task runs on TaskScheduler's thread, not on the thread
                // delivering the resume.
                TaskScheduler.schedule(0, task)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        return true
    }
}

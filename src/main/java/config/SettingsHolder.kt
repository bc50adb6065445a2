/*
 * One AdSettings for the whole process; isDebugMode reads its debugMode.
 */
package config

import ads.AdSettings

object SettingsHolder {
    val settings = AdSettings()
}

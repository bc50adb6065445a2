/*
 * Holds the debug switch, off by default, that isDebugMode reads.
 */
package ads

class AdSettings {
    var debugMode = false
}

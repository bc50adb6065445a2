/*
 * An empty class; tests compare instances by identity, not by content.
 */
package com.velvovik.mediation

class PrivacySettings

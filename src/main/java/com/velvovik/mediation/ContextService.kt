/*
 * Wraps the Context that MediationServices reads for metadata and Activity lifecycle callbacks.
 */
package com.velvovik.mediation

import android.content.Context

class ContextService(val context: Context)

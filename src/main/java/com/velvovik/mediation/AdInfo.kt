/*
 * An empty class; the tests only pass a fresh instance to migrateToMediation.
 */
package com.velvovik.mediation

class AdInfo

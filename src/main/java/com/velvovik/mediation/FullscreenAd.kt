/*
 * An abstract class that declares nothing, leaving all behavior to subclasses.
 */
package com.velvovik.mediation

abstract class FullscreenAd

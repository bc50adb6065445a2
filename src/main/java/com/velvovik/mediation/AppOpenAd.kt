/*
 * An abstract class with no members for subclasses to inherit.
 */
package com.velvovik.mediation

abstract class AppOpenAd

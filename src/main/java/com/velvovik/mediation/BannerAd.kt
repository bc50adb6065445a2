/*
 * An abstract class declaring no members, state or behavior.
 */
package com.velvovik.mediation

abstract class BannerAd

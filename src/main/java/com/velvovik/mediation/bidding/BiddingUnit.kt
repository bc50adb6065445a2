/*
 * An abstract class in the bidding package with no declared members.
 */
package com.velvovik.mediation.bidding

abstract class BiddingUnit

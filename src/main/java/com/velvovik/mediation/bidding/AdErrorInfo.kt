package com.velvovik.mediation.bidding

/**
 * An error code (3 no fill, 2 no connection, 6 configuration, 0 other) and its message.
 */
class AdErrorInfo(val code: Int, val message: String)

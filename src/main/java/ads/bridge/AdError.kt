package ads.bridge

/**
 * Why an ad failed: a code (3 no fill, 2 no connection, 6 configuration, 0 other) and a message.
 */
class AdError(val code: Int, val message: String)

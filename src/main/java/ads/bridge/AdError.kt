package ads.bridge

/**
 * Why an ad failed.
 */
class AdError

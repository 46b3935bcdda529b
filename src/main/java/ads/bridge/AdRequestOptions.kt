package ads.bridge

/**
 * Options for ad requests: the user's targeting.
 */
class AdRequestOptions(val targeting: UserInfo)

package ads.bridge

enum class AdType {

    Banner,

    Interstitial,

    Rewarded,

    Native,

    None;

    /**
     * Retrieve the mask of this specific ad type.
     *
     * @return the int mask in bitmask format.
     */
    fun toBitmask(): Int {
        // Bits follow declaration order: Banner 1, Interstitial 2, Rewarded 4, Native 8, so
        // reordering entries changes masks.
        return if (this == None) 0 else 1 shl this.ordinal
    }
}

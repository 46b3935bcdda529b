package com.velvovik.adapters.mytarget

/**
 * A myTarget bid that an agent loads its ad from; no bidding unit for myTarget is bundled.
 */
interface MyTargetBidUnit {
    fun getBid(): String?

    fun onAdUsed()
}

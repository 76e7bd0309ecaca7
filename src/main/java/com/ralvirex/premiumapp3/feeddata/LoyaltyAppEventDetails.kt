package com.ralvirex.premiumapp3.feeddata

/** JSON details of a Completed event: the reward earned and its scheme (0 = cash). */
class LoyaltyAppEventDetails {
    /**
     * Stays 0.0 when the details carry no reward.
     */
    var loyaltyReward: Double = 0.0
    var loyaltyScheme: Int = 0
}

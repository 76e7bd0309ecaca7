package com.ralvirex.premiumapp3.services.data

/**
 * Two preset kinds for tip choices; nothing here chooses between them.
 */
enum class TippingOptionPreset { Percentages, FixAmounts }

package com.ralvirex.premiumapp3.feeddata

import java.math.BigDecimal
import java.math.RoundingMode

/** Rounds a money amount to 2 decimal places (half up), dropping floating-point noise: 10.499999 → 10.5. */
fun roundTo2SD(value: Double): Double =
    if (value.isNaN() || value.isInfinite()) value else BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).toDouble()

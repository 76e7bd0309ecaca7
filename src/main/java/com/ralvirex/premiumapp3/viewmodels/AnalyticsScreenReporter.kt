package com.ralvirex.premiumapp3.viewmodels

import com.ralvirex.premiumapp3.services.AnalyticsController

/** A screen that reports itself to AnalyticsController; a null flow drops the report. */
interface AnalyticsScreenReporter {
    /**
     * Read when an action or screen is logged, not stored.
     */
    val className: String
    /**
     * Functions, so the flow and screen name are read when each report is made.
     */
    val flowName: () -> AnalyticsController.FLOW?
    val screenName: () -> String
}

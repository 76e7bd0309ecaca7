package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** A travel program of one of the passenger's travel accounts (accountId = that payment method's id). */
class GetTravelProgramContent : Serializable {
    /** A question the passenger must answer right before booking on the program. */
    class Question : Serializable {
        var id: Long = 0
        var text: String? = null
    }

    var id: Long = 0
    var accountId: Long = 0
    var name: String? = null
    var balance: Double? = null
    var questions: List<Question>? = null

    /**
     * A null list and an empty list both mean there is nothing to ask.
     */
    fun hasValidationQuestions(): Boolean = !questions.isNullOrEmpty()

    /**
     * A reported balance of 0.0 still counts as having a balance.
     */
    fun hasBalance(): Boolean = balance != null
}

/*
 * Submits an answer to a travel program question. perform sends the program id, question id and
 * answer, keeps the question id in the parameters, runs execute on an IO coroutine, and returns a
 * Tasks.Deferred. The questionId getter tells the reply which question it answers.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.ValidateTravelProgramQAResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Checks the passenger's answer to a travel program question; payload.content is true when accepted. */
class ValidateTravelProgramQA : BaseClass() {
    /**
     * Reads the id stored by perform; the cast throws if the parameter is missing.
     */
    val questionId: Long
        get() = parameters[QUESTION_ID] as Long

    @SerializedName("ValidateTravelProgramQAResult")
    lateinit var payload: ValidateTravelProgramQAResult

    /**
     * isInitialized guards the lateinit payload; content holds the accepted flag itself, so
     * success here only means a valid reply was received.
     */
    override fun isSuccess(): Boolean = ::payload.isInitialized && payload.isStatusSuccess && payload.isContentInitialised

    companion object {
        const val QUESTION_ID = "questionId"

        /**
         * A null answer is sent as an empty string, so the server always receives an answer field.
         */
        fun perform(travelProgramId: Long, validationQuestionId: Long, answer: String?): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.validateTravelProgramQA)
                .setBody(mapOf("travelProgramId" to travelProgramId, QUESTION_ID to validationQuestionId, "answer" to (answer ?: "")))
                .setParameters(mapOf(QUESTION_ID to validationQuestionId))
                .build(ValidateTravelProgramQA::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}

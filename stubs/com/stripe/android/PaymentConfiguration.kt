// Stand-in for Stripe's PaymentConfiguration: the registry serves Stripe's payments-core only with
// a Compose and 3DS2 closure far larger than this app. Keeps the publishable key and account id
// that the app configures.
package com.stripe.android

import android.content.Context

/**
 * Kept in memory only, unlike Stripe's, which also saves it to SharedPreferences.
 */
class PaymentConfiguration private constructor(
    val publishableKey: String,
    val stripeAccountId: String?,
) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration = instance ?: error("PaymentConfiguration was not initialized")
    }
}

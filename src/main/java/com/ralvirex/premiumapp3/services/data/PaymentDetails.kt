/*
 * Groups card payment SDK settings, with the sandbox flag nested in a nullable PaymentEnvironment.
 */
package com.ralvirex.premiumapp3.services.data

/** Card payment SDK settings (MyPOS). */
class PaymentDetails {
    var testTransactionAmount: Float = 0f
    var currency: String = ""
    var configurationPack: String = ""
    var environment: PaymentEnvironment? = null
}

class PaymentEnvironment {
    var isSandbox: Boolean = false
}

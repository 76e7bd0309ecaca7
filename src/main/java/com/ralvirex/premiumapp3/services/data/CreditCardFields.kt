package com.ralvirex.premiumapp3.services.data

/** Optional fields of the custom card form; type is the name used in Settings.customCreditCardOptionalFields. */
enum class CreditCardFields(val type: String) {
    /**
     * Changing a type string changes which server names the form recognises.
     */
    CardholderName("CardholderName"), Address("Address"), Postcode("Postcode"), Email("Email")
}

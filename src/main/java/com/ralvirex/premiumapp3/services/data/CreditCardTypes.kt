package com.ralvirex.premiumapp3.services.data

/** Card schemes the custom card form accepts; type is the name used in Settings.customCreditCardTypes. */
enum class CreditCardTypes(val type: String) {
    /**
     * Changing a type string changes which server names the form recognises.
     */
    Visa("Visa"), MasterCard("MasterCard"), Amex("Amex"), Maestro("Maestro"), Discover("Discover")
}

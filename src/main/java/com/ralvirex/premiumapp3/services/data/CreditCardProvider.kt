/*
 * Lists the card payment providers, with None meaning no provider.
 */
package com.ralvirex.premiumapp3.services.data

enum class CreditCardProvider { Stripe, JudoPay, PayPal, MyPOS, Opayo, Custom, None }

package com.ralvirex.premiumapp3.services.data

/** A country of the dial-code picker: flag drawable, ISO code, display name, SettingsController country id, dial code. */
class CountryEntry(val res: Int, val code: String, val displayName: String, val countryId: String, val dialCode: String)

package com.ralvirex.premiumapp3.services.data

/** A preference whose content is a file (map style, logo, marker zip); value names the blob on the server. */
class BlobPreference {
    var name: String? = null
    var value: String = ""
    var signature: Long = 0
}

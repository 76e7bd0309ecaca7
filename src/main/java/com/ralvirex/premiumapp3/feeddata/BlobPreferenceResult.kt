package com.ralvirex.premiumapp3.feeddata

/** Reply of GetBlobPreference: the blob's bytes, base64. */
class BlobPreferenceResult : BaseResult<BlobPreferenceContent>()

class BlobPreferenceContent {
    var name: String? = null
    /**
     * Base64 text; decode it before use.
     */
    var value: String? = null
}

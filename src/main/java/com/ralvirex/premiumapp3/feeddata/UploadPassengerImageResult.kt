package com.ralvirex.premiumapp3.feeddata

import com.google.gson.JsonElement

/** Reply of the passenger image upload; the status alone tells the outcome. */
class UploadPassengerImageResult : BaseResult<JsonElement>()

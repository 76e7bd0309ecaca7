package com.ralvirex.premiumapp3.feeddata

/** Reply of SendOTPCode: how many digits the code sent by SMS has. */
class SendOTPCodeResult : BaseResult<SendOTPCodeContent>()

class SendOTPCodeContent {
    /**
     * Stays 0 when the reply gives no length.
     */
    var codeLength: Int = 0
}

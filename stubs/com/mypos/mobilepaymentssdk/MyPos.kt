// Stand-in for the myPOS mobile payments SDK, which no registry reachable here serves: a single
// instance that records its set-up (configuration pack, currency, sandbox flag, language).
package com.mypos.mobilepaymentssdk

class MyPos private constructor() {

    private var configurationPack: String? = null
    private var currency: String? = null
    private var sandbox = false
    private var language: String? = null

    fun init(configurationPack: String?, currency: String, sandbox: Boolean) {
        this.configurationPack = configurationPack
        this.currency = currency
        this.sandbox = sandbox
    }

    fun setLanguage(language: String) {
        this.language = language
    }

    companion object {
        private val instance = MyPos()

        @JvmStatic
        fun getInstance(): MyPos = instance
    }
}

// Stand-in for the hCaptcha SDK, which no registry reachable here serves: only the widget size
// enum that SettingsController maps its "hCaptchaSize" setting onto.
package com.hcaptcha.sdk

enum class HCaptchaSize {
    INVISIBLE, COMPACT, NORMAL
}

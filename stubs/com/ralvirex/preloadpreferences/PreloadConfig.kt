// Stand-in for the PreloadConfig annotation library, which no registry serves: the annotation only
// carries the preload settings (server target, scheme, ids, blob preferences to ship) at runtime.
package com.ralvirex.preloadpreferences

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class PreloadConfig(
    val target: String,
    val scheme: String,
    val clientApiApplicationId: String,
    val agentId: String,
    val preloadBlobPreferences: Array<String>,
)

// Stand-in for Bugsee's LaunchOptions: the Bugsee version this registry serves lacks the class.
// Holds the launch options the app sets; only the video mode is set (null: not chosen by the app).
package com.bugsee.library

import com.bugsee.library.data.VideoMode

class LaunchOptions {
    @JvmField
    val Video = VideoOptions()

    class VideoOptions {
        var videoMode: VideoMode? = null
    }
}

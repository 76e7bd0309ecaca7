// Stand-in for Bugsee's VideoMode, kept with the LaunchOptions stand-in: the two recording modes.
package com.bugsee.library.data

enum class VideoMode {
    V1, V2
}

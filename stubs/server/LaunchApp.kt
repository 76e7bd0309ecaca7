// The app launcher behind the README's Start command: the booking API stand-in, then the app under Robolectric,
// then a picture of its first screen past loading (the login page) in target/first-screen.png.
package com.ralvirex.bookingserver

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import com.ralvirex.premiumapp3.utils.TaskClientBuilder
import java.io.File
import org.junit.AfterClass
import org.junit.Assume
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Not part of `mvn test` (surefire's default includes miss its name); run it with `-Dtest=LaunchApp -Dlaunch=true`. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    companion object {
        private var server: BookingServer? = null

        /** Before the Application starts, so its first GetAppPreferences already goes to the stand-in. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            Assume.assumeTrue("the launcher runs only with -Dlaunch=true", System.getProperty("launch") == "true")
            val port = BookingServer().also { server = it }.start()
            System.setProperty(TaskClientBuilder.SERVER_PROPERTY, "http://127.0.0.1:$port")
            println("Booking API stand-in on http://127.0.0.1:$port")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server?.stop()
        }
    }

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (activity.supportFragmentManager.findFragmentByTag(LoginPageFragment.FRAGMENT_TAG) == null) {
            check(System.currentTimeMillis() < deadline) { "no login page after 20 s; requests: ${server?.requests?.map { it.path }}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/first-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen (${root.width}x${root.height}): $file")
        println("Requests the app sent: ${server?.requests?.map { it.path }}")
    }
}

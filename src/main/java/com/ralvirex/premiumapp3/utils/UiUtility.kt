/*
 * Stateless helpers for view styling: contrast checks against fixed app colours, an alpha state
 * animator and colour state list for buttons, dp conversion, vehicle text, password visibility
 * toggling and a content URI for a profile photo file. The colour helpers share one core.
 * improveColourLegibility, backgroundForWhiteText, colorStateList and contrastColour each choose
 * between the given colour and a resource colour. The choice depends on whether a ColorUtils
 * contrast ratio exceeds MIN_CONTRAST_RATIO. Every resource lookup goes through
 * ApplicationInstance.context, so that context must be set before any helper runs.
 */
package com.ralvirex.premiumapp3.utils

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.res.ColorStateList
import android.net.Uri
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

@Suppress("DEPRECATION")
object UiUtility {

    /**
     * ColorUtils contrast ratios run from 1 (identical colours) to 21 (black on white). Every
     * check here uses a strict greater-than, so a ratio of exactly 2.0 counts as illegible.
     */
    private const val MIN_CONTRAST_RATIO = 2

    /**
     * State sets used to build the state list animator and the colour state list
     */
    private val PRESSED_ENABLED_STATE_SET = intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled)
    private val HOVERED_FOCUSED_ENABLED_STATE_SET = intArrayOf(android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled)
    private val FOCUSED_ENABLED_STATE_SET = intArrayOf(android.R.attr.state_focused, android.R.attr.state_enabled)
    private val HOVERED_ENABLED_STATE_SET = intArrayOf(android.R.attr.state_hovered, android.R.attr.state_enabled)
    private val ENABLED_STATE_SET = intArrayOf(android.R.attr.state_enabled)
    /**
     * A negative attribute id means the state must be absent, so this matches any view that is not
     * enabled.
     */
    private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
    /**
     * Matches every state, so it must stay last wherever it is added. StateListAnimator and
     * ColorStateList pick the first entry whose states match.
     */
    private val EMPTY_STATE_SET = intArrayOf()

    private const val PROFILE_PICTURE_BASE_FILENAME = "profilePicture"

    // Matches format specifiers such as %s or %1$d
    val FORMAT_SEQUENCE: Pattern = Pattern.compile("%(\\d+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])")


    /**
     * Legibility is judged only against the card_background resource colour. The default fallback
     * is read from resources on each call that omits it.
     */
    fun improveColourLegibility(baseColour: Int, fallbackColour: Int = ContextCompat.getColor(ApplicationInstance.context, R.color.text_header)): Int {
        return if (!isColourLegibleAgainstBackground(baseColour)) {
            fallbackColour
        } else {
            baseColour
        }
    }

    /**
     * The view fades to half alpha when disabled and returns to full alpha in every other listed
     * state. All enabled states share one ObjectAnimator, which targets the view passed in.
     */
    fun animatedStateList(view: View) =
            StateListAnimator().apply {
                val normalScale = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f)
                val disabledScale = ObjectAnimator.ofFloat(view, View.ALPHA, 0.5f)
                addState(PRESSED_ENABLED_STATE_SET, normalScale)
                addState(HOVERED_FOCUSED_ENABLED_STATE_SET, normalScale)
                addState(FOCUSED_ENABLED_STATE_SET, normalScale)
                addState(HOVERED_ENABLED_STATE_SET, normalScale)
                addState(ENABLED_STATE_SET, normalScale)
                addState(DISABLED_STATE_SET, disabledScale)
                addState(EMPTY_STATE_SET, normalScale)
            }

    /**
     * Returns the colour if white text is legible on it, otherwise the secondary background colour.
     */
    fun backgroundForWhiteText(colour: Int): Int {
        return if (isColourLegibleAgainstWhite(colour)) {
            colour
        } else {
            ContextCompat.getColor(ApplicationInstance.context, R.color.secondary_background)
        }
    }

    /** Parses "#RRGGBB" or "#AARRGGBB" ('#' optional) into a colour int; throws IllegalArgumentException on bad hex. */
    fun colourFromHex(hex: String): Int = FormatUtility.getIntFromHexValue(hex)

    /**
     * Used to create a contextual color state list for buttons, where the disabled colour is blended halfway towards white or black
     */
    fun colorStateList(colour: Int): ColorStateList {
        // A dark colour, on which white text is legible, is mixed 50/50 with white. Any other
        // colour is mixed with black, which gives the disabled shade.
        val disabledColour = ColorUtils.blendARGB(colour, ContextCompat.getColor(ApplicationInstance.context, if (isColourLegibleAgainstWhite(colour)) R.color.white else R.color.black), 0.5f)
        val states = Array(6) { intArrayOf() }
        val colours = IntArray(6)
        states[0] = PRESSED_ENABLED_STATE_SET
        colours[0] = colour
        states[1] = HOVERED_FOCUSED_ENABLED_STATE_SET
        colours[1] = colour
        states[2] = FOCUSED_ENABLED_STATE_SET
        colours[2] = colour
        states[3] = HOVERED_ENABLED_STATE_SET
        colours[3] = colour
        states[4] = ENABLED_STATE_SET
        colours[4] = colour
        states[4] = DISABLED_STATE_SET
        colours[4] = disabledColour
        states[5] = EMPTY_STATE_SET
        colours[5] = colour
        return ColorStateList(states, colours)
    }

    /**
     * Returns the colour that will be the contrast (yet complementing) colour of the background colour.
     */
    fun contrastColour(colour: Int): Int {
        // Chooses contrastColourLight when white text reads well on the colour and
        // contrastColourDark otherwise.
        return ContextCompat.getColor(ApplicationInstance.context,
                if (isColourLegibleAgainstWhite(colour)) {
                    R.color.contrastColourLight
                } else {
                    R.color.contrastColourDark
                }
        )
    }

    /**
     * Returns an unrounded Float at the current display density. For example, 16 dp at density 2.0
     * gives 32.0.
     */
    fun getDPToPixels(dp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), ApplicationInstance.context.resources.displayMetrics)

    fun getVehicleDetails(booking: BookingContent?): String {
        // Colour, make and model are joined with spaces, skipping null or blank parts. The result
        // is then joined to the registration with the default ", " separator. Example: Red, Ford,
        // a blank model and AB12 give "Red Ford, AB12". If every part is missing, the result is
        // empty.
        booking?.let {
            return listOfNotNull(it.vehicleDetails?.vehicleColour, it.vehicleDetails?.vehicleMake, it.vehicleDetails?.vehicleModel)
                    .filter { it.isNotBlank() }
                    .joinToString(" ").let { vehicle ->
                        listOfNotNull(vehicle, it.vehicleDetails?.vehicleRegistrationNumber)
                                .filter { it.isNotBlank() }
                                .joinToString()
                    }
        }
        return ""
    }

    /**
     * Prepares a fresh profile-picture file in internal storage and returns its FileProvider
     * content URI. getUriForFile throws IllegalArgumentException if no matching provider or path
     * is configured.
     */
    fun imageURI(): Uri {
        var iTries = 1
        val sFileBase = String.format("%s.jpg", PROFILE_PICTURE_BASE_FILENAME)

        val oActualStorageDir = ApplicationInstance.context.filesDir

        // delete existing profile pictures
        val profilePictureDirectories = oActualStorageDir?.listFiles()
        if (profilePictureDirectories != null) {
            for (f in profilePictureDirectories) {
                if (f.name.startsWith(PROFILE_PICTURE_BASE_FILENAME)) {
                    f.delete()
                }
            }
        }

        var oFile = File(oActualStorageDir, sFileBase)
        // Numbered names are tried only when the base file survived deletion and is not writable.
        // The counter stops below Byte.MAX_VALUE, so names run from profilePicture001.jpg to
        // profilePicture126.jpg. If the limit is reached, the last candidate is returned anyway.
        while (iTries < Byte.MAX_VALUE && oFile.exists() && !oFile.canWrite()) {
            oFile = File(oActualStorageDir, String.format(Locale.ENGLISH, "%s%03d.jpg", PROFILE_PICTURE_BASE_FILENAME, iTries.toByte()))
            iTries++
        }

        return FileProvider.getUriForFile(ApplicationInstance.context, "com.ralvirex.taxibooker.Sample.Taxi.Town", oFile)
    }

    fun isColourLegible(foreGroundColour: Int, backgroundColour: Int): Boolean {
        return ColorUtils.calculateContrast(foreGroundColour, backgroundColour) > MIN_CONTRAST_RATIO
    }

    fun isColourLegibleAgainstBackground(foregroundColour: Int): Boolean {
        // card_background is passed as the foreground argument, so foregroundColour takes the
        // background role. It must be fully opaque, or calculateContrast throws.
        return ColorUtils.calculateContrast(ContextCompat.getColor(ApplicationInstance.context, R.color.card_background), foregroundColour) > MIN_CONTRAST_RATIO
    }

    fun isColourLegibleAgainstWhite(backgroundColour: Int): Boolean {
        // White is the background here, so a translucent colour is composited over white before
        // the ratio is taken.
        return ColorUtils.calculateContrast(backgroundColour, ContextCompat.getColor(ApplicationInstance.context, R.color.white)) > MIN_CONTRAST_RATIO
    }

    /**
     * Switches the field between masked and visible entry for the text and number classes only.
     * The icon becomes an eye when masked and an eye slash when visible; other classes keep their
     * input type.
     */
    fun togglePasswordCensure(text: EditText, passwordToggleButton: IconicsImageView) {
        // Assigning inputType can replace the typeface and move the cursor, so both are captured
        // first and restored at the end.
        val typeface = text.typeface
        val selectionStart = text.selectionStart
        val selectionEnd = text.selectionEnd
        val inputType = text.inputType

        if (inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_TEXT) {
            // Only an exact match of class plus password variation counts as masked. A text type
            // carrying extra flags falls to the else branch and becomes a plain masked type.
            if (text.inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                passwordToggleButton.icon?.icon = FontAwesome.Icon.faw_eye_slash
                text.inputType = InputType.TYPE_CLASS_TEXT
            } else {
                passwordToggleButton.icon?.icon = FontAwesome.Icon.faw_eye
                text.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        } else if (inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_NUMBER) {
            if (text.inputType == InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                passwordToggleButton.icon?.icon = FontAwesome.Icon.faw_eye_slash
                text.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                passwordToggleButton.icon?.icon = FontAwesome.Icon.faw_eye
                text.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
        }

        text.setTypeface(typeface)
        text.setSelection(selectionStart, selectionEnd)
    }
}

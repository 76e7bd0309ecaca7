// Stand-in for Iconics' IconicsImageView: the registry serves iconics-views only in a version that
// breaks against the served iconics-core. An image view whose icon is an IconicsDrawable.
package com.mikepenz.iconics.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.mikepenz.iconics.IconicsDrawable

/**
 * Ignores XML icon attributes, unlike Iconics.
 */
class IconicsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var icon: IconicsDrawable? = null
        set(value) {
            field = value
            setImageDrawable(value)
        }
}

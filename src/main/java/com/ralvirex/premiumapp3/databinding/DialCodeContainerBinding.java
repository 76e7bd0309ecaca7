/*
 * Binds the dial-code row of dial_code_container, which holds an arrow, a country icon and the
 * dial-code text. inflate inflates the layout, adds it to the parent if asked, and passes the root
 * to bind. bind looks up the three children and builds the immutable holder, or throws naming the
 * first child it could not find.
 */
package com.ralvirex.premiumapp3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvirex.premiumapp3.R;

/**
 * Holds the views of the dial_code_container layout (included in login_page); built through bind.
 */
public final class DialCodeContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView countryArrow;

  @NonNull
  public final ImageView countryIcon;

  @NonNull
  public final TextView intDialCode;

  private DialCodeContainerBinding(@NonNull LinearLayout rootView, @NonNull ImageView countryArrow,
      @NonNull ImageView countryIcon, @NonNull TextView intDialCode) {
    this.rootView = rootView;
    this.countryArrow = countryArrow;
    this.countryIcon = countryIcon;
    this.intDialCode = intDialCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialCodeContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching and added afterwards, so bind receives the layout's
    // own root rather than the parent. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.dial_code_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialCodeContainerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first missing
    // view, and the code after the block reports that id.
    missingId: {
      id = R.id.countryArrow;
      ImageView countryArrow = ViewBindings.findChildViewById(rootView, id);
      if (countryArrow == null) {
        break missingId;
      }

      id = R.id.countryIcon;
      ImageView countryIcon = ViewBindings.findChildViewById(rootView, id);
      if (countryIcon == null) {
        break missingId;
      }

      id = R.id.intDialCode;
      TextView intDialCode = ViewBindings.findChildViewById(rootView, id);
      if (intDialCode == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; passing bind any other kind of
      // view throws ClassCastException.
      return new DialCodeContainerBinding((LinearLayout) rootView, countryArrow, countryIcon, intDialCode);
    }
    // getResourceName turns the numeric id into its full package:type/name form, so the message
    // names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

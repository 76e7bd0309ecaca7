/*
 * Binds the views of the login_page layout to typed fields, so callers reach them without repeated
 * lookups. The inflate overloads build the view tree from the layout and pass its root to bind.
 * bind finds every required child by id, wraps the dial code container in its own nested binding,
 * and returns a binding only when all lookups succeed. A missing view ends binding with a
 * NullPointerException that names the id. Once built, the binding holds the same view objects as
 * the tree, and getRoot returns the top LinearLayout.
 */
package com.ralvirex.premiumapp3.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralvirex.premiumapp3.R;
import com.google.android.material.card.MaterialCardView;
import com.mikepenz.iconics.view.IconicsImageView;

public final class LoginPageBinding implements ViewBinding {
  /**
   * The top LinearLayout of the inflated layout, which getRoot returns; it is the same object
   * stored in loginBackground.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView continueWithApple;

  @NonNull
  public final TextView continueWithAppleText;

  @NonNull
  public final MaterialCardView continueWithEmail;

  @NonNull
  public final TextView continueWithEmailText;

  @NonNull
  public final MaterialCardView continueWithFacebook;

  @NonNull
  public final TextView continueWithFacebookText;

  @NonNull
  public final MaterialCardView continueWithGoogle;

  @NonNull
  public final TextView continueWithGoogleText;

  @NonNull
  public final IconicsImageView iconEmail;

  /**
   * Not found by a child lookup: bind takes it from the root view itself, so this field and
   * rootView refer to one object.
   */
  @NonNull
  public final LinearLayout loginBackground;

  @NonNull
  public final MaterialCardView loginContinue;

  @NonNull
  public final TextView loginContinueText;

  @NonNull
  public final TextView loginEmailTitle;

  @NonNull
  public final ImageView loginLogo;

  @NonNull
  public final TextView loginName;

  @NonNull
  public final LinearLayout loginOr;

  @NonNull
  public final TextView loginPhoneTitle;

  @NonNull
  public final TextView loginPhoneUsage;

  @NonNull
  public final MaterialCardView loginTelephoneContainer;

  @NonNull
  public final Button loginTermsText;

  @NonNull
  public final ProgressBar telephoneCountryProgressBar;

  /**
   * Held as a binding of its own type rather than a raw view; bind builds it with
   * DialCodeContainerBinding.bind from the view found under telephoneDialCodeContainer.
   */
  @NonNull
  public final DialCodeContainerBinding telephoneDialCodeContainer;

  @NonNull
  public final EditText telephoneInput;

  /**
   * Private, so instances come only from bind, which has already checked every view argument for
   * null; the constructor only stores the references.
   */
  private LoginPageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView continueWithApple, @NonNull TextView continueWithAppleText,
      @NonNull MaterialCardView continueWithEmail, @NonNull TextView continueWithEmailText,
      @NonNull MaterialCardView continueWithFacebook, @NonNull TextView continueWithFacebookText,
      @NonNull MaterialCardView continueWithGoogle, @NonNull TextView continueWithGoogleText,
      @NonNull IconicsImageView iconEmail, @NonNull LinearLayout loginBackground,
      @NonNull MaterialCardView loginContinue, @NonNull TextView loginContinueText,
      @NonNull TextView loginEmailTitle, @NonNull ImageView loginLogo, @NonNull TextView loginName,
      @NonNull LinearLayout loginOr, @NonNull TextView loginPhoneTitle,
      @NonNull TextView loginPhoneUsage, @NonNull MaterialCardView loginTelephoneContainer,
      @NonNull Button loginTermsText, @NonNull ProgressBar telephoneCountryProgressBar,
      @NonNull DialCodeContainerBinding telephoneDialCodeContainer,
      @NonNull EditText telephoneInput) {
    this.rootView = rootView;
    this.continueWithApple = continueWithApple;
    this.continueWithAppleText = continueWithAppleText;
    this.continueWithEmail = continueWithEmail;
    this.continueWithEmailText = continueWithEmailText;
    this.continueWithFacebook = continueWithFacebook;
    this.continueWithFacebookText = continueWithFacebookText;
    this.continueWithGoogle = continueWithGoogle;
    this.continueWithGoogleText = continueWithGoogleText;
    this.iconEmail = iconEmail;
    this.loginBackground = loginBackground;
    this.loginContinue = loginContinue;
    this.loginContinueText = loginContinueText;
    this.loginEmailTitle = loginEmailTitle;
    this.loginLogo = loginLogo;
    this.loginName = loginName;
    this.loginOr = loginOr;
    this.loginPhoneTitle = loginPhoneTitle;
    this.loginPhoneUsage = loginPhoneUsage;
    this.loginTelephoneContainer = loginTelephoneContainer;
    this.loginTermsText = loginTermsText;
    this.telephoneCountryProgressBar = telephoneCountryProgressBar;
    this.telephoneDialCodeContainer = telephoneDialCodeContainer;
    this.telephoneInput = telephoneInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Narrows the ViewBinding return type to LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static LoginPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent: the root gets no layout params from a parent and is not attached,
    // so the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because inflating with true returns the parent
    // rather than the layout's own root, and bind needs the layout root; passing the parent still
    // lets the inflater build layout params for it.
    View root = inflater.inflate(R.layout.login_page, parent, false);
    // Attaching happens here instead; when attachToParent is true the parent must be non-null,
    // since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginPageBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and set before each lookup, so after any break it still
    // holds the id that failed and the code after the block can name it.
    int id;
    // Lookups run in field order; the first null result breaks out of the block, skipping the
    // remaining lookups and the constructor call.
    missingId: {
      id = R.id.continueWithApple;
      // findChildViewById searches the root's descendants for the id; its generic return type
      // takes the type of the variable it is assigned to, so no explicit cast is written.
      MaterialCardView continueWithApple = ViewBindings.findChildViewById(rootView, id);
      if (continueWithApple == null) {
        break missingId;
      }

      id = R.id.continueWithAppleText;
      TextView continueWithAppleText = ViewBindings.findChildViewById(rootView, id);
      if (continueWithAppleText == null) {
        break missingId;
      }

      id = R.id.continueWithEmail;
      MaterialCardView continueWithEmail = ViewBindings.findChildViewById(rootView, id);
      if (continueWithEmail == null) {
        break missingId;
      }

      id = R.id.continueWithEmailText;
      TextView continueWithEmailText = ViewBindings.findChildViewById(rootView, id);
      if (continueWithEmailText == null) {
        break missingId;
      }

      id = R.id.continueWithFacebook;
      MaterialCardView continueWithFacebook = ViewBindings.findChildViewById(rootView, id);
      if (continueWithFacebook == null) {
        break missingId;
      }

      id = R.id.continueWithFacebookText;
      TextView continueWithFacebookText = ViewBindings.findChildViewById(rootView, id);
      if (continueWithFacebookText == null) {
        break missingId;
      }

      id = R.id.continueWithGoogle;
      MaterialCardView continueWithGoogle = ViewBindings.findChildViewById(rootView, id);
      if (continueWithGoogle == null) {
        break missingId;
      }

      id = R.id.continueWithGoogleText;
      TextView continueWithGoogleText = ViewBindings.findChildViewById(rootView, id);
      if (continueWithGoogleText == null) {
        break missingId;
      }

      id = R.id.iconEmail;
      IconicsImageView iconEmail = ViewBindings.findChildViewById(rootView, id);
      if (iconEmail == null) {
        break missingId;
      }

      // No lookup happens for this one, because the root itself is the background layout, so this
      // step cannot break out; the cast throws ClassCastException if the given root is not a
      // LinearLayout.
      LinearLayout loginBackground = (LinearLayout) rootView;

      id = R.id.loginContinue;
      MaterialCardView loginContinue = ViewBindings.findChildViewById(rootView, id);
      if (loginContinue == null) {
        break missingId;
      }

      id = R.id.loginContinueText;
      TextView loginContinueText = ViewBindings.findChildViewById(rootView, id);
      if (loginContinueText == null) {
        break missingId;
      }

      id = R.id.loginEmailTitle;
      TextView loginEmailTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailTitle == null) {
        break missingId;
      }

      id = R.id.loginLogo;
      ImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.loginName;
      TextView loginName = ViewBindings.findChildViewById(rootView, id);
      if (loginName == null) {
        break missingId;
      }

      id = R.id.loginOr;
      LinearLayout loginOr = ViewBindings.findChildViewById(rootView, id);
      if (loginOr == null) {
        break missingId;
      }

      id = R.id.loginPhoneTitle;
      TextView loginPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneTitle == null) {
        break missingId;
      }

      id = R.id.loginPhoneUsage;
      TextView loginPhoneUsage = ViewBindings.findChildViewById(rootView, id);
      if (loginPhoneUsage == null) {
        break missingId;
      }

      id = R.id.loginTelephoneContainer;
      MaterialCardView loginTelephoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginTelephoneContainer == null) {
        break missingId;
      }

      id = R.id.loginTermsText;
      Button loginTermsText = ViewBindings.findChildViewById(rootView, id);
      if (loginTermsText == null) {
        break missingId;
      }

      id = R.id.telephoneCountryProgressBar;
      ProgressBar telephoneCountryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (telephoneCountryProgressBar == null) {
        break missingId;
      }

      id = R.id.telephoneDialCodeContainer;
      // Found as a plain View because the container has its own binding class, and the next step
      // wraps it.
      View telephoneDialCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (telephoneDialCodeContainer == null) {
        break missingId;
      }
      // Runs before telephoneInput is checked, so the nested binding is created even when that
      // later lookup fails.
      DialCodeContainerBinding binding_telephoneDialCodeContainer = DialCodeContainerBinding.bind(telephoneDialCodeContainer);

      id = R.id.telephoneInput;
      EditText telephoneInput = ViewBindings.findChildViewById(rootView, id);
      if (telephoneInput == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; rootView is cast again for the root field,
      // which yields the same object as loginBackground.
      return new LoginPageBinding((LinearLayout) rootView, continueWithApple, continueWithAppleText,
          continueWithEmail, continueWithEmailText, continueWithFacebook, continueWithFacebookText,
          continueWithGoogle, continueWithGoogleText, iconEmail, loginBackground, loginContinue,
          loginContinueText, loginEmailTitle, loginLogo, loginName, loginOr, loginPhoneTitle,
          loginPhoneUsage, loginTelephoneContainer, loginTermsText, telephoneCountryProgressBar,
          binding_telephoneDialCodeContainer, telephoneInput);
    }
    // Turns the failed id into its resource name, of the form package:type/entry; for example, if
    // loginLogo is absent, id still holds R.id.loginLogo and the message ends with a name ending
    // in id/loginLogo.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, matching the null lookup result that caused it; callers
    // never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

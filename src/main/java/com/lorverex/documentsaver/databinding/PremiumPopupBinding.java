/*
 * Wraps the premium_popup layout so callers get typed access to its views. Either inflate overload
 * builds the view tree, optionally adds it to a parent, and hands it to bind. bind looks up the
 * premium button, fails at once if it is absent, and keeps both the root card and the button.
 */
package com.lorverex.documentsaver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorverex.documentsaver.R;

import soup.neumorphism.NeumorphButton;

public final class PremiumPopupBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final NeumorphButton premium;

  private PremiumPopupBinding(@NonNull MaterialCardView rootView,
      @NonNull NeumorphButton premium) {
    this.rootView = rootView;
    this.premium = premium;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it can supply layout parameters without
    // attaching; attaching happens only through the addView call below, so the view is added once.
    View root = inflater.inflate(R.layout.premium_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumPopupBinding bind(@NonNull View rootView) {
    // The lookup searches the views below rootView for R.id.premium and yields null when no such
    // view exists.
    NeumorphButton premium = ViewBindings.findChildViewById(rootView, R.id.premium);
    if (premium == null) {
      // The readable resource name of the missing id goes into the exception message, which points
      // to the layout that lacks the view.
      String missingId = rootView.getResources().getResourceName(R.id.premium);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root view must be a MaterialCardView, otherwise this cast throws ClassCastException.
    return new PremiumPopupBinding((MaterialCardView) rootView, premium);
  }
}

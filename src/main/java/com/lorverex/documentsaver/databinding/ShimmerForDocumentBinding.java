/*
 * Gives typed access to the shimmer_for_document layout, whose root is a card holding a guideline.
 * inflate creates the view tree from the layout, attaches it to the parent only when asked, and
 * delegates to bind. bind finds the guideLine view and keeps it alongside the root card. A layout
 * without that guideline makes bind throw instead of returning a partly filled binding.
 */
package com.lorverex.documentsaver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorverex.documentsaver.R;

public final class ShimmerForDocumentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Guideline guideLine;

  private ShimmerForDocumentBinding(@NonNull MaterialCardView rootView,
      @NonNull Guideline guideLine) {
    this.rootView = rootView;
    this.guideLine = guideLine;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerForDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerForDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching still lets the parent determine layout
    // parameters; addView then attaches the view only when attachToParent is true.
    View root = inflater.inflate(R.layout.shimmer_for_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerForDocumentBinding bind(@NonNull View rootView) {
    // The guideline is searched for among the descendants of rootView, and null comes back when
    // the id is not found.
    Guideline guideLine = ViewBindings.findChildViewById(rootView, R.id.guideLine);
    if (guideLine == null) {
      String missingId = rootView.getResources().getResourceName(R.id.guideLine);
      // The exception message names the missing id through its resource name, so a mismatch
      // between the layout and this binding shows up at bind time.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a MaterialCardView fails this cast with ClassCastException.
    return new ShimmerForDocumentBinding((MaterialCardView) rootView, guideLine);
  }
}

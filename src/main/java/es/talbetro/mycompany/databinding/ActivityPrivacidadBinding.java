/*
 * Binds the activity_privacidad layout to two TextViews and an ImageView under a LinearLayout
 * root. bind looks up accept_terms, btnDashboard and terms in that order and throws with the
 * resource name of the first one absent. Otherwise it builds the binding through the private
 * constructor.
 */
package es.talbetro.mycompany.databinding;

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

import es.talbetro.mycompany.R;

public final class ActivityPrivacidadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptTerms;

  /**
   * Typed as ImageView, so the layout may use ImageView or any subclass of it under this id.
   */
  @NonNull
  public final ImageView btnDashboard;

  @NonNull
  public final TextView terms;

  private ActivityPrivacidadBinding(@NonNull LinearLayout rootView,
      @NonNull TextView acceptTerms, @NonNull ImageView btnDashboard, @NonNull TextView terms) {
    this.rootView = rootView;
    this.acceptTerms = acceptTerms;
    this.btnDashboard = btnDashboard;
    this.terms = terms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacidadBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller must add getRoot() to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacidadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacidad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacidadBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by name.
    int id;
    // The labeled block gives every failed lookup one exit. Breaking out skips the constructor
    // call and lands on the throw with id still holding the failed entry, for example R.id.terms.
    missingId: {
      id = R.id.accept_terms;
      TextView acceptTerms = ViewBindings.findChildViewById(rootView, id);
      if (acceptTerms == null) {
        break missingId;
      }

      id = R.id.btnDashboard;
      ImageView btnDashboard = ViewBindings.findChildViewById(rootView, id);
      if (btnDashboard == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      // The cast waits until all three children are found, so a root of the wrong type shows up as
      // ClassCastException only then.
      return new ActivityPrivacidadBinding((LinearLayout) rootView, acceptTerms, btnDashboard,
          terms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

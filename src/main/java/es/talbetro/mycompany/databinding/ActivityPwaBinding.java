/*
 * Binds the activity_pwa layout to typed view references. inflate builds the view tree and hands
 * its root to bind, which resolves seven required children by id and throws a NullPointerException
 * naming the first one it cannot find. Every reference is final, so a binding describes one
 * inflated tree, and inflating again yields a new binding with new views. coordinatorLayout is not
 * looked up as a child; it is the root itself, cast to RelativeLayout.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityPwaBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind takes it from a cast of the root rather than
   * from a child lookup, so either reference reaches the same view.
   */
  @NonNull
  public final RelativeLayout coordinatorLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout offlineContainer;

  @NonNull
  public final TextView offlineDescription;

  @NonNull
  public final TextView offlineHeading;

  @NonNull
  public final ProgressBar progressBarBottom;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final WebView webView;

  /**
   * The constructor is private, so instances come only from bind, which passes a view only after
   * it has checked that the view is non-null.
   */
  private ActivityPwaBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout coordinatorLayout, @NonNull ImageView imageView,
      @NonNull LinearLayout offlineContainer, @NonNull TextView offlineDescription,
      @NonNull TextView offlineHeading, @NonNull ProgressBar progressBarBottom,
      @NonNull ProgressBar progressSpinner, @NonNull WebView webView) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.imageView = imageView;
    this.offlineContainer = offlineContainer;
    this.offlineDescription = offlineDescription;
    this.offlineHeading = offlineHeading;
    this.progressBarBottom = progressBarBottom;
    this.progressSpinner = progressSpinner;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so there is no container to turn the root's layout
   * attributes into LayoutParams.
   */
  @NonNull
  public static ActivityPwaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPwaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams for the root. attachToRoot
    // stays false so that inflate returns the layout's own root rather than the parent, and
    // attaching is done by hand below. When attachToParent is true, parent must be non-null or the
    // addView call fails.
    View root = inflater.inflate(R.layout.activity_pwa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPwaBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any child id is checked.
      RelativeLayout coordinatorLayout = (RelativeLayout) rootView;

      id = R.id.imageView;
      // findChildViewById searches beneath rootView. If the view found under this id is not an
      // ImageView, this assignment throws ClassCastException; it is not reported as missing.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.offlineContainer;
      LinearLayout offlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (offlineContainer == null) {
        break missingId;
      }

      id = R.id.offlineDescription;
      TextView offlineDescription = ViewBindings.findChildViewById(rootView, id);
      if (offlineDescription == null) {
        break missingId;
      }

      id = R.id.offlineHeading;
      TextView offlineHeading = ViewBindings.findChildViewById(rootView, id);
      if (offlineHeading == null) {
        break missingId;
      }

      id = R.id.progressBarBottom;
      ProgressBar progressBarBottom = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBottom == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityPwaBinding((RelativeLayout) rootView, coordinatorLayout, imageView,
          offlineContainer, offlineDescription, offlineHeading, progressBarBottom, progressSpinner,
          webView);
    }
    // This is reached only through break, with id holding the first lookup that failed. For
    // example, if only webView is absent, every earlier check passes, id is R.id.webView, and the
    // message ends with that view's full resource name, such as package:id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

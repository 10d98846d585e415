/*
 * Binds the activity_simple_scanner layout, holding a FrameLayout root with a content_frame
 * container and a toolbar. inflate produces the tree and forwards the root to bind, which must
 * find both children before constructing the holder; otherwise it throws naming the missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivitySimpleScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final Toolbar toolbar;

  private ActivitySimpleScannerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySimpleScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller is left to attach getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimpleScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_simple_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySimpleScannerBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    missingId: {
      // content_frame is checked before toolbar, so if both are missing the error names
      // content_frame.
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
      if (contentFrame == null) {
        id = R.id.content_frame;
        break missingId;
      }

      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      // rootView itself must be a FrameLayout, or the cast throws ClassCastException.
      return new ActivitySimpleScannerBinding((FrameLayout) rootView, contentFrame, toolbar);
    }
    // Only reached by break, with id holding the first missing view's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

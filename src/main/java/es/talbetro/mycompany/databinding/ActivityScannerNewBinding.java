/*
 * Binds the activity_scanner_new layout: inflate builds the view tree and hands its root to bind,
 * which looks up the required scanner child and wraps both in an immutable holder. Callers either
 * inflate afresh or bind an already inflated root, then use getRoot as the view to show and the
 * public field for the scanner.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;

import es.talbetro.mycompany.R;

public final class ActivityScannerNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CodeScannerView scanner;

  private ActivityScannerNewBinding(@NonNull FrameLayout rootView,
      @NonNull CodeScannerView scanner) {
    this.rootView = rootView;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannerNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannerNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than parent, so bind
    // receives the FrameLayout; parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_scanner_new, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScannerNewBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    missingId: {
      CodeScannerView scanner = ViewBindings.findChildViewById(rootView, R.id.scanner);
      if (scanner == null) {
        id = R.id.scanner;
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ActivityScannerNewBinding((FrameLayout) rootView, scanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the form_web_view layout: a RelativeLayout root containing a BarcodeKeyboardView
 * keyboardview and a FormWebView webview. inflate inflates the layout and delegates to bind, which
 * resolves keyboardview first and webview second and returns a binding only if both exist. On the
 * first missing view it throws a NullPointerException carrying that view's resource name, so
 * neither field is null in a constructed binding.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;
import es.meldatra.geogestion.forms.FormWebView;
import es.meldatra.geogestion.utils.BarcodeKeyboardView;

public final class FormWebViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BarcodeKeyboardView keyboardview;

  @NonNull
  public final FormWebView webview;

  private FormWebViewBinding(@NonNull RelativeLayout rootView,
      @NonNull BarcodeKeyboardView keyboardview, @NonNull FormWebView webview) {
    this.rootView = rootView;
    this.keyboardview = keyboardview;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching; with attachToParent true, the addView below requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.form_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If both views are absent, the break at keyboardview leaves id there, so only keyboardview is
    // reported.
    missingId: {
      id = R.id.keyboardview;
      BarcodeKeyboardView keyboardview = ViewBindings.findChildViewById(rootView, id);
      if (keyboardview == null) {
        break missingId;
      }

      id = R.id.webview;
      FormWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new FormWebViewBinding((RelativeLayout) rootView, keyboardview, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

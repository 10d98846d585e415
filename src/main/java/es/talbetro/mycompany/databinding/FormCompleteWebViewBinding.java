/*
 * Binds the form_complete_web_view layout: a RelativeLayout root holding one FormWebView with id
 * webview. inflate inflates the layout and delegates to bind, which requires that view and throws
 * a NullPointerException naming its resource when it is absent.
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

public final class FormCompleteWebViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FormWebView webview;

  private FormCompleteWebViewBinding(@NonNull RelativeLayout rootView, @NonNull FormWebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormCompleteWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormCompleteWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens through addView when
    // attachToParent is true, and that call needs a non-null parent.
    View root = inflater.inflate(R.layout.form_complete_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormCompleteWebViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.webview;
      // The found view is assigned to a FormWebView variable, so a different view type under this
      // id fails with ClassCastException rather than the missing-id error.
      FormWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new FormCompleteWebViewBinding((RelativeLayout) rootView, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the forms upload layout: inflate turns the layout resource into a view tree and hands it
 * to bind, which finds the progress bar, the two text views and the upload button by ID and wraps
 * them, with the root LinearLayout, in a holder with final fields. A missing view makes bind
 * throw, so a returned holder never has a null field.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityFormsUploadBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which is how the ViewBinding interface exposes the
   * layout's top view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView txtContadorArchivos;

  @NonNull
  public final Button upload;

  private ActivityFormsUploadBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView status,
      @NonNull TextView txtContadorArchivos, @NonNull Button upload) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.status = status;
    this.txtContadorArchivos = txtContadorArchivos;
    this.upload = upload;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFormsUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFormsUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from its XML;
    // attaching happens by hand below, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_forms_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFormsUploadBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so when a lookup returns null and breaks out of this
    // labelled block, id names the first missing view; for example, R.id.status is reported when
    // the progress bar exists but the status text does not.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.txt_contador_archivos;
      TextView txtContadorArchivos = ViewBindings.findChildViewById(rootView, id);
      if (txtContadorArchivos == null) {
        break missingId;
      }

      id = R.id.upload;
      Button upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      return new ActivityFormsUploadBinding((LinearLayout) rootView, progressBar, status,
          txtContadorArchivos, upload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

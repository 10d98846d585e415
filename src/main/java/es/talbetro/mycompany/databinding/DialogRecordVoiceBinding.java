/*
 * Binds the dialog_record_voice layout: a LinearLayout root holding an ImageButton btnRecording,
 * an EditText code and a TextView txtCounter. inflate inflates the tree and hands it to bind, and
 * bind resolves the three children by id, returning a binding only when all exist. A missing child
 * ends construction with a NullPointerException whose message carries that child's resource name.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogRecordVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnRecording;

  @NonNull
  public final EditText code;

  @NonNull
  public final TextView txtCounter;

  private DialogRecordVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnRecording, @NonNull EditText code, @NonNull TextView txtCounter) {
    this.rootView = rootView;
    this.btnRecording = btnRecording;
    this.code = code;
    this.txtCounter = txtCounter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; if attachToParent is true and parent is null,
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_record_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordVoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookup order is btnRecording, code, txtCounter, and a break leaves id on the first view not
    // found. Example: with only txtCounter missing, the first two lookups succeed and the message
    // names txtCounter.
    missingId: {
      id = R.id.btnRecording;
      ImageButton btnRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnRecording == null) {
        break missingId;
      }

      id = R.id.code;
      EditText code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.txtCounter;
      TextView txtCounter = ViewBindings.findChildViewById(rootView, id);
      if (txtCounter == null) {
        break missingId;
      }

      return new DialogRecordVoiceBinding((LinearLayout) rootView, btnRecording, code, txtCounter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

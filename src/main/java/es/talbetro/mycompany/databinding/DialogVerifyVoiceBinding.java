/*
 * Binds the dialog_verify_voice layout, a LinearLayout root with one required ImageButton,
 * btnRecording. inflate delegates to bind, which finds the button among the root's children and
 * wraps the pair, or throws a NullPointerException naming btnRecording's resource when the button
 * is absent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class DialogVerifyVoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnRecording;

  private DialogVerifyVoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnRecording) {
    this.rootView = rootView;
    this.btnRecording = btnRecording;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerifyVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerifyVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attachToRoot false, so the returned view is this layout's root;
    // parent, when given, only shapes its layout params unless attachToParent adds it.
    View root = inflater.inflate(R.layout.dialog_verify_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerifyVoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnRecording;
      ImageButton btnRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnRecording == null) {
        break missingId;
      }

      return new DialogVerifyVoiceBinding((LinearLayout) rootView, btnRecording);
    }
    // id is the value left by the break, here always btnRecording since it is the only lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

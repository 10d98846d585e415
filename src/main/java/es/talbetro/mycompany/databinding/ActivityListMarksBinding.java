/*
 * Binds the activity_list_marks layout, a LinearLayout root with a Button, a ListView, a SeekBar
 * and a TextView, to final fields. The inflate methods pass the inflated root to bind. bind looks
 * up the four views in a fixed order: buttonFindMarks, the platform list id, seekRadio, then
 * textRadio. It constructs an instance only when all four are found. Otherwise it throws a
 * NullPointerException naming the first id that could not be found.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListMarksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonFindMarks;

  @NonNull
  public final ListView list;

  @NonNull
  public final SeekBar seekRadio;

  @NonNull
  public final TextView textRadio;

  private ActivityListMarksBinding(@NonNull LinearLayout rootView, @NonNull Button buttonFindMarks,
      @NonNull ListView list, @NonNull SeekBar seekRadio, @NonNull TextView textRadio) {
    this.rootView = rootView;
    this.buttonFindMarks = buttonFindMarks;
    this.list = list;
    this.seekRadio = seekRadio;
    this.textRadio = textRadio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListMarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListMarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself. The parent contributes
    // only layout params until the optional addView.
    View root = inflater.inflate(R.layout.activity_list_marks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListMarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still holding that lookup's id, which the code after
    // the block turns into the message.
    missingId: {
      // First in the order. If the button is absent, none of the other three views is searched.
      id = R.id.buttonFindMarks;
      Button buttonFindMarks = ViewBindings.findChildViewById(rootView, id);
      if (buttonFindMarks == null) {
        break missingId;
      }

      // This is a platform id, so a failure here is reported as android:id/list and not under the
      // app package.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // If the button and list exist but seekRadio does not, id stays R.id.seekRadio and textRadio
      // is never searched.
      id = R.id.seekRadio;
      SeekBar seekRadio = ViewBindings.findChildViewById(rootView, id);
      if (seekRadio == null) {
        break missingId;
      }

      id = R.id.textRadio;
      TextView textRadio = ViewBindings.findChildViewById(rootView, id);
      if (textRadio == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root must be a LinearLayout for the cast.
      return new ActivityListMarksBinding((LinearLayout) rootView, buttonFindMarks, list, seekRadio,
          textRadio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

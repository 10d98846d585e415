/*
 * Holds a typed reference to the single EditText inside the close-task comment layout, whose root
 * is a LinearLayout. Both inflate overloads build the view tree and pass it to bind. bind looks up
 * the EditText and creates the instance, or throws if the view is absent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class FragmentCommentCloseTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText comment;

  private FragmentCommentCloseTaskBinding(@NonNull LinearLayout rootView,
      @NonNull EditText comment) {
    this.rootView = rootView;
    this.comment = comment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The return type is narrowed from View to LinearLayout, so callers get the root container
    // without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentCommentCloseTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentCloseTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only so it can create layout params for the root.
    // Attaching happens in the next step. If attachToParent is true and parent is null, addView
    // throws.
    View root = inflater.inflate(R.layout.fragment_comment_close_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentCloseTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.comment;
      // findChildViewById searches below rootView, so the EditText must be a descendant of the
      // root, not the root itself.
      EditText comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new FragmentCommentCloseTaskBinding((LinearLayout) rootView, comment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

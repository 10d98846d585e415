/*
 * Binds the activity_new_comment layout: a LinearLayout root holding an EditText and an ImageView.
 * The inflate overloads inflate the layout unattached, add it to parent only when asked, and pass
 * the root to bind. bind looks up comment_poi and then image_comment, building the binding only
 * when both are found. Otherwise it throws a NullPointerException that names the first missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityNewCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText commentPoi;

  @NonNull
  public final ImageView imageComment;

  /**
   * Private, so instances come only from bind, after both children have been found.
   */
  private ActivityNewCommentBinding(@NonNull LinearLayout rootView, @NonNull EditText commentPoi,
      @NonNull ImageView imageComment) {
    this.rootView = rootView;
    this.commentPoi = commentPoi;
    this.imageComment = imageComment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the layout root for bind; parent only provides layout params
    // here.
    View root = inflater.inflate(R.layout.activity_new_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewCommentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.comment_poi;
      EditText commentPoi = ViewBindings.findChildViewById(rootView, id);
      if (commentPoi == null) {
        break missingId;
      }

      id = R.id.image_comment;
      ImageView imageComment = ViewBindings.findChildViewById(rootView, id);
      if (imageComment == null) {
        break missingId;
      }

      // The cast is made only after both lookups succeed; a root of another type raises
      // ClassCastException.
      return new ActivityNewCommentBinding((LinearLayout) rootView, commentPoi, imageComment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

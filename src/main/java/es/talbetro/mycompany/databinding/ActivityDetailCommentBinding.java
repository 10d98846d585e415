/*
 * Connects the activity_detail_comment layout to typed references for the views that make it up.
 * Either inflate the layout through inflate, or pass an existing tree to bind. bind finds each
 * required child by id and builds the binding only when all of them are present. A missing id ends
 * in a NullPointerException that names the missing resource.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * Immutable holder of the root LinearLayout and its required children; an instance exists only
 * after bind has found all of them.
 */
public final class ActivityDetailCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView commentIdentifier;

  @NonNull
  public final ImageView commentPhoto;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final TextView commentTime;

  @NonNull
  public final LinearLayout layoutPhoto;

  private ActivityDetailCommentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView commentIdentifier, @NonNull ImageView commentPhoto,
      @NonNull TextView commentText, @NonNull TextView commentTime,
      @NonNull LinearLayout layoutPhoto) {
    this.rootView = rootView;
    this.commentIdentifier = commentIdentifier;
    this.commentPhoto = commentPhoto;
    this.commentText = commentText;
    this.commentTime = commentTime;
    this.layoutPhoto = layoutPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_detail_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in a fixed order, so if both comment_photo and comment_time are absent, only
   * comment_photo is reported.
   */
  @NonNull
  public static ActivityDetailCommentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.comment_identifier;
      TextView commentIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (commentIdentifier == null) {
        break missingId;
      }

      id = R.id.comment_photo;
      ImageView commentPhoto = ViewBindings.findChildViewById(rootView, id);
      if (commentPhoto == null) {
        break missingId;
      }

      id = R.id.comment_text;
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.comment_time;
      TextView commentTime = ViewBindings.findChildViewById(rootView, id);
      if (commentTime == null) {
        break missingId;
      }

      id = R.id.layout_photo;
      LinearLayout layoutPhoto = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhoto == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new ActivityDetailCommentBinding((LinearLayout) rootView, commentIdentifier,
          commentPhoto, commentText, commentTime, layoutPhoto);
    }
    // id still holds the id whose lookup returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Connects the activity_detail_itinerary_detail layout to typed references for its image and two
 * edit fields. inflate creates the tree and delegates to bind. bind resolves each child by id and
 * throws a NullPointerException naming the first one it cannot find.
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

public final class ActivityDetailItineraryDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView deleteHour;

  @NonNull
  public final EditText visitComment;

  @NonNull
  public final EditText visitHour;

  private ActivityDetailItineraryDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deleteHour, @NonNull EditText visitComment, @NonNull EditText visitHour) {
    this.rootView = rootView;
    this.deleteHour = deleteHour;
    this.visitComment = visitComment;
    this.visitHour = visitHour;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailItineraryDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailItineraryDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is added through addView when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_detail_itinerary_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, with delete_hour present and visit_comment missing, the block exits at the second
   * lookup and the error reports visit_comment.
   */
  @NonNull
  public static ActivityDetailItineraryDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.delete_hour;
      ImageView deleteHour = ViewBindings.findChildViewById(rootView, id);
      if (deleteHour == null) {
        break missingId;
      }

      id = R.id.visit_comment;
      EditText visitComment = ViewBindings.findChildViewById(rootView, id);
      if (visitComment == null) {
        break missingId;
      }

      id = R.id.visit_hour;
      EditText visitHour = ViewBindings.findChildViewById(rootView, id);
      if (visitHour == null) {
        break missingId;
      }

      // Reached only if all three lookups succeeded; the cast requires the root to be a
      // LinearLayout.
      return new ActivityDetailItineraryDetailBinding((LinearLayout) rootView, deleteHour,
          visitComment, visitHour);
    }
    // getResourceName converts the numeric id left over from the failing lookup into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

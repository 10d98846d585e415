/*
 * Binds the activity_resolve_incidence layout, whose root is a ScrollView, to three typed child
 * references. inflate creates the tree and delegates to bind, which finds each child by id and
 * throws a NullPointerException naming the first one missing. bind can also be called directly on
 * a tree that was inflated elsewhere.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityResolveIncidenceBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView hoursAdjusted;

  @NonNull
  public final EditText textComments;

  @NonNull
  public final LinearLayout timeAdjusted;

  /**
   * The constructor is private; bind is its only caller and passes views it has already checked
   * for null.
   */
  private ActivityResolveIncidenceBinding(@NonNull ScrollView rootView,
      @NonNull TextView hoursAdjusted, @NonNull EditText textComments,
      @NonNull LinearLayout timeAdjusted) {
    this.rootView = rootView;
    this.hoursAdjusted = hoursAdjusted;
    this.textComments = textComments;
    this.timeAdjusted = timeAdjusted;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResolveIncidenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResolveIncidenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root LayoutParams from the parent while
    // keeping it detached. It is attached below only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_resolve_incidence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResolveIncidenceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.hoursAdjusted;
      TextView hoursAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (hoursAdjusted == null) {
        break missingId;
      }

      id = R.id.text_comments;
      // If the view found under text_comments is not an EditText, this assignment throws
      // ClassCastException instead of the missing-view error.
      EditText textComments = ViewBindings.findChildViewById(rootView, id);
      if (textComments == null) {
        break missingId;
      }

      id = R.id.time_adjusted;
      LinearLayout timeAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (timeAdjusted == null) {
        break missingId;
      }

      return new ActivityResolveIncidenceBinding((ScrollView) rootView, hoursAdjusted, textComments,
          timeAdjusted);
    }
    // This is reached only by break. For example, with hoursAdjusted present and text_comments
    // absent, id is R.id.text_comments and the exception message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

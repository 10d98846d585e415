/*
 * Wraps the forum row layout, exposing five TextViews as final fields beside the private
 * LinearLayout root. Both inflate overloads end in bind, which finds every TextView by ID. bind is
 * the only caller of the private constructor, so a binding never holds a null view.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * A view binding class for the layout file <code>res/layout/item_forum.xml</code>
 */
public final class ItemForumBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView createdBy;

  @NonNull
  public final TextView createdTime;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView updateTime;

  private ItemForumBinding(@NonNull LinearLayout rootView, @NonNull TextView createdBy,
      @NonNull TextView createdTime, @NonNull TextView text, @NonNull TextView title,
      @NonNull TextView updateTime) {
    this.rootView = rootView;
    this.createdBy = createdBy;
    this.createdTime = createdTime;
    this.text = text;
    this.title = title;
    this.updateTime = updateTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemForumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; addView below attaches when attachToParent is true and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_forum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForumBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the first missing view in the order
    // created_by, created_time, text, title, update_time. getResourceName turns it into the name
    // in the exception.
    missingId: {
      id = R.id.created_by;
      TextView createdBy = ViewBindings.findChildViewById(rootView, id);
      if (createdBy == null) {
        break missingId;
      }

      id = R.id.created_time;
      TextView createdTime = ViewBindings.findChildViewById(rootView, id);
      if (createdTime == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.update_time;
      TextView updateTime = ViewBindings.findChildViewById(rootView, id);
      if (updateTime == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException otherwise.
      return new ItemForumBinding((LinearLayout) rootView, createdBy, createdTime, text, title,
          updateTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

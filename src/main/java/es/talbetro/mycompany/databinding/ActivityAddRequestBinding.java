/*
 * Gives typed access to a layout whose root is a ScrollView holding day and hour text fields, a
 * switch, several layout sections, a ListView and an EditText. inflate creates the tree and passes
 * the root to bind. bind resolves all fourteen children in a fixed order and builds the binding
 * only when every one is present. All state lives in final fields set by the private constructor,
 * so each instance keeps exactly the views it was built with.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityAddRequestBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ScrollView rather than as
   * a plain View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout dataLayout;

  @NonNull
  public final TextView dayEnd;

  @NonNull
  public final TextView dayStart;

  @NonNull
  public final LinearLayout endLayout;

  @NonNull
  public final Switch fullday;

  @NonNull
  public final LinearLayout fulldayLayout;

  @NonNull
  public final TextView hourEnd;

  @NonNull
  public final TextView hourStart;

  @NonNull
  public final TextView hoursAdjusted;

  @NonNull
  public final LinearLayout hoursNoreport;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout startLayout;

  @NonNull
  public final EditText textComments;

  @NonNull
  public final LinearLayout timeAdjusted;

  private ActivityAddRequestBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout dataLayout, @NonNull TextView dayEnd, @NonNull TextView dayStart,
      @NonNull LinearLayout endLayout, @NonNull Switch fullday,
      @NonNull LinearLayout fulldayLayout, @NonNull TextView hourEnd, @NonNull TextView hourStart,
      @NonNull TextView hoursAdjusted, @NonNull LinearLayout hoursNoreport, @NonNull ListView list,
      @NonNull LinearLayout startLayout, @NonNull EditText textComments,
      @NonNull LinearLayout timeAdjusted) {
    this.rootView = rootView;
    this.dataLayout = dataLayout;
    this.dayEnd = dayEnd;
    this.dayStart = dayStart;
    this.endLayout = endLayout;
    this.fullday = fullday;
    this.fulldayLayout = fulldayLayout;
    this.hourEnd = hourEnd;
    this.hourStart = hourStart;
    this.hoursAdjusted = hoursAdjusted;
    this.hoursNoreport = hoursNoreport;
    this.list = list;
    this.startLayout = startLayout;
    this.textComments = textComments;
    this.timeAdjusted = timeAdjusted;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the view is created detached and bind is
    // handed a root with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, and any attaching is done by hand after inflation. That
    // way bind always receives the inflated layout root rather than the parent that an attaching
    // inflate would return.
    View root = inflater.inflate(R.layout.activity_add_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in declaration order and stop at the first null. If both dayEnd and hourEnd
      // were absent, the exception would name only dayEnd, the earlier one.
      id = R.id.dataLayout;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.dayEnd;
      TextView dayEnd = ViewBindings.findChildViewById(rootView, id);
      if (dayEnd == null) {
        break missingId;
      }

      id = R.id.dayStart;
      TextView dayStart = ViewBindings.findChildViewById(rootView, id);
      if (dayStart == null) {
        break missingId;
      }

      id = R.id.endLayout;
      LinearLayout endLayout = ViewBindings.findChildViewById(rootView, id);
      if (endLayout == null) {
        break missingId;
      }

      // The switch is looked up as android.widget.Switch. A view with this id but an unrelated
      // type would fail with a ClassCastException at this assignment, not with the missing-view
      // message.
      id = R.id.fullday;
      Switch fullday = ViewBindings.findChildViewById(rootView, id);
      if (fullday == null) {
        break missingId;
      }

      id = R.id.fulldayLayout;
      LinearLayout fulldayLayout = ViewBindings.findChildViewById(rootView, id);
      if (fulldayLayout == null) {
        break missingId;
      }

      id = R.id.hourEnd;
      TextView hourEnd = ViewBindings.findChildViewById(rootView, id);
      if (hourEnd == null) {
        break missingId;
      }

      id = R.id.hourStart;
      TextView hourStart = ViewBindings.findChildViewById(rootView, id);
      if (hourStart == null) {
        break missingId;
      }

      id = R.id.hoursAdjusted;
      TextView hoursAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (hoursAdjusted == null) {
        break missingId;
      }

      id = R.id.hours_noreport;
      LinearLayout hoursNoreport = ViewBindings.findChildViewById(rootView, id);
      if (hoursNoreport == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.startLayout;
      LinearLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.text_comments;
      EditText textComments = ViewBindings.findChildViewById(rootView, id);
      if (textComments == null) {
        break missingId;
      }

      id = R.id.time_adjusted;
      LinearLayout timeAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (timeAdjusted == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ScrollView. Any other root type throws
      // ClassCastException here, even after all children were found.
      return new ActivityAddRequestBinding((ScrollView) rootView, dataLayout, dayEnd, dayStart,
          endLayout, fullday, fulldayLayout, hourEnd, hourStart, hoursAdjusted, hoursNoreport, list,
          startLayout, textComments, timeAdjusted);
    }
    // Reached only through a break, with id holding the last value assigned before it. For
    // example, if the text_comments EditText is absent, id is R.id.text_comments and the message
    // ends in "id/text_comments".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

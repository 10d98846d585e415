/*
 * Wraps an inflated event-row layout so callers reach its eight TextViews and one inner
 * LinearLayout through typed final fields instead of repeated view lookups. Both inflate overloads
 * end in bind. bind looks up every required child and builds the instance through the private
 * constructor, so a binding exists only when all nine children were found. The root LinearLayout
 * is kept privately and returned by getRoot. The fields are set once and never change, so one
 * binding stays tied to one view tree.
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
 * A view binding class for the layout file <code>res/layout/item_event.xml</code>
 */
public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adjusted;

  @NonNull
  public final TextView day;

  @NonNull
  public final TextView desc;

  @NonNull
  public final TextView from;

  @NonNull
  public final TextView fullDay;

  @NonNull
  public final TextView month;

  @NonNull
  public final TextView name;

  /**
   * A LinearLayout rather than a TextView, so it is a nested container inside the row; it is found
   * by ID like the others.
   */
  @NonNull
  public final LinearLayout noReport;

  @NonNull
  public final TextView to;

  private ItemEventBinding(@NonNull LinearLayout rootView, @NonNull TextView adjusted,
      @NonNull TextView day, @NonNull TextView desc, @NonNull TextView from,
      @NonNull TextView fullDay, @NonNull TextView month, @NonNull TextView name,
      @NonNull LinearLayout noReport, @NonNull TextView to) {
    this.rootView = rootView;
    this.adjusted = adjusted;
    this.day = day;
    this.desc = desc;
    this.from = from;
    this.fullDay = fullDay;
    this.month = month;
    this.name = name;
    this.noReport = noReport;
    this.to = to;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, while parent still supplies layout params
    // for the root. With attachToParent true, parent must be non-null, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id on the first missing
    // view, checked in field order from adjusted to to. That ID is turned into a resource name for
    // the exception message.
    missingId: {
      id = R.id.adjusted;
      TextView adjusted = ViewBindings.findChildViewById(rootView, id);
      if (adjusted == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.from;
      TextView from = ViewBindings.findChildViewById(rootView, id);
      if (from == null) {
        break missingId;
      }

      id = R.id.fullDay;
      TextView fullDay = ViewBindings.findChildViewById(rootView, id);
      if (fullDay == null) {
        break missingId;
      }

      id = R.id.month;
      TextView month = ViewBindings.findChildViewById(rootView, id);
      if (month == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.noReport;
      LinearLayout noReport = ViewBindings.findChildViewById(rootView, id);
      if (noReport == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = ViewBindings.findChildViewById(rootView, id);
      if (to == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new ItemEventBinding((LinearLayout) rootView, adjusted, day, desc, from, fullDay,
          month, name, noReport, to);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

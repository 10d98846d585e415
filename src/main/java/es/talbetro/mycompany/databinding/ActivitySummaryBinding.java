/*
 * Binds the activity_summary layout, a NestedScrollView root holding three RecyclerViews, five
 * TextViews and a Spinner. inflate turns the layout into a detached tree, optionally adds it to a
 * parent, and passes the root to bind. bind looks up the nine children one at a time in field
 * order and builds the immutable holder only when all are found; the first absent one aborts with
 * its resource name in the message. After construction every public field is non-null and belongs
 * to the tree returned by getRoot.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivitySummaryBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView holidayAccepted;

  @NonNull
  public final RecyclerView holidayPending;

  @NonNull
  public final TextView holidays;

  @NonNull
  public final TextView hoursPending;

  @NonNull
  public final TextView hoursStatus;

  @NonNull
  public final TextView hoursWorked;

  @NonNull
  public final RecyclerView listEvents;

  @NonNull
  public final TextView today;

  @NonNull
  public final Spinner year;

  /**
   * Private so that instances come only from bind, after every lookup succeeded.
   */
  private ActivitySummaryBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView holidayAccepted, @NonNull RecyclerView holidayPending,
      @NonNull TextView holidays, @NonNull TextView hoursPending, @NonNull TextView hoursStatus,
      @NonNull TextView hoursWorked, @NonNull RecyclerView listEvents, @NonNull TextView today,
      @NonNull Spinner year) {
    this.rootView = rootView;
    this.holidayAccepted = holidayAccepted;
    this.holidayPending = holidayPending;
    this.holidays = holidays;
    this.hoursPending = hoursPending;
    this.hoursStatus = hoursStatus;
    this.hoursWorked = hoursWorked;
    this.listEvents = listEvents;
    this.today = today;
    this.year = year;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the caller must place getRoot into a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the NestedScrollView root, which bind expects,
    // while parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_summary, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySummaryBinding bind(@NonNull View rootView) {
    // Keeps the id of the first missing view for the error message.
    int id;
    // Each lookup searches under rootView; a missing id jumps past the return. For example, if
    // hours_status and year are both absent the error names hours_status, the earlier check.
    missingId: {
      RecyclerView holidayAccepted = ViewBindings.findChildViewById(rootView, R.id.holiday_accepted);
      if (holidayAccepted == null) {
        id = R.id.holiday_accepted;
        break missingId;
      }

      RecyclerView holidayPending = ViewBindings.findChildViewById(rootView, R.id.holiday_pending);
      if (holidayPending == null) {
        id = R.id.holiday_pending;
        break missingId;
      }

      TextView holidays = ViewBindings.findChildViewById(rootView, R.id.holidays);
      if (holidays == null) {
        id = R.id.holidays;
        break missingId;
      }

      TextView hoursPending = ViewBindings.findChildViewById(rootView, R.id.hours_pending);
      if (hoursPending == null) {
        id = R.id.hours_pending;
        break missingId;
      }

      TextView hoursStatus = ViewBindings.findChildViewById(rootView, R.id.hours_status);
      if (hoursStatus == null) {
        id = R.id.hours_status;
        break missingId;
      }

      TextView hoursWorked = ViewBindings.findChildViewById(rootView, R.id.hours_worked);
      if (hoursWorked == null) {
        id = R.id.hours_worked;
        break missingId;
      }

      RecyclerView listEvents = ViewBindings.findChildViewById(rootView, R.id.listEvents);
      if (listEvents == null) {
        id = R.id.listEvents;
        break missingId;
      }

      TextView today = ViewBindings.findChildViewById(rootView, R.id.today);
      if (today == null) {
        id = R.id.today;
        break missingId;
      }

      Spinner year = ViewBindings.findChildViewById(rootView, R.id.year);
      if (year == null) {
        id = R.id.year;
        break missingId;
      }

      // The cast requires the layout's top view to be a NestedScrollView.
      return new ActivitySummaryBinding((NestedScrollView) rootView, holidayAccepted,
          holidayPending, holidays, hoursPending, hoursStatus, hoursWorked, listEvents, today, year);
    }
    // Example message when only today is missing: "Missing required view with ID: ...:id/today".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

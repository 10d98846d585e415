/*
 * Binds the activity_list_itinerarios layout, a LinearLayout root with a MaterialCalendarView and
 * a ListView, to final fields. The inflate methods hand the inflated root to bind. bind looks up
 * the calendar by the app id calendarView first, then the list by the platform id
 * android.R.id.list. Only when both exist does it construct an instance. Otherwise it throws a
 * NullPointerException naming the id that failed first.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.talbetro.mycompany.R;

public final class ActivityListItinerariosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final ListView list;

  private ActivityListItinerariosBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCalendarView calendarView, @NonNull ListView list) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListItinerariosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListItinerariosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives fitting layout params while keeping the
    // returned view the layout root.
    View root = inflater.inflate(R.layout.activity_list_itinerarios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListItinerariosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is left at whichever lookup broke out, so the code after this block can report it.
    missingId: {
      id = R.id.calendarView;
      // The calendar is searched first. If it is missing, the list is never looked up and the
      // message names calendarView.
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      // Reached only when the calendar exists, so a break here means only the list is absent and
      // the message names android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityListItinerariosBinding((LinearLayout) rootView, calendarView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

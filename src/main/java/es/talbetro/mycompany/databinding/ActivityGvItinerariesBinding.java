/*
 * Binds the itineraries screen: a CoordinatorLayout root holding a MaterialCalendarView, a
 * RecyclerView, a speed-dial overlay and speed-dial button from the speeddial library, and a
 * TextView. inflate creates the tree from the layout resource and delegates to bind, which finds
 * the five child views by ID in declaration order. It either returns a holder exposing them as
 * final fields or throws naming the first absent ID. The holder only keeps references; it sets up
 * no adapters or listeners.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.talbetro.mycompany.R;

public final class ActivityGvItinerariesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final RecyclerView listItineraries;

  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final SpeedDialView speedDialItineraries;

  @NonNull
  public final TextView visited;

  private ActivityGvItinerariesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialCalendarView calendarView, @NonNull RecyclerView listItineraries,
      @NonNull SpeedDialOverlayLayout overlay, @NonNull SpeedDialView speedDialItineraries,
      @NonNull TextView visited) {
    this.rootView = rootView;
    this.calendarView = calendarView;
    this.listItineraries = listItineraries;
    this.overlay = overlay;
    this.speedDialItineraries = speedDialItineraries;
    this.visited = visited;
  }

  /**
   * Overrides the ViewBinding method with the narrower CoordinatorLayout return type, so callers
   * get the root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvItinerariesBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent; the caller attaches the returned root itself, for
    // example through setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGvItinerariesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gv_itineraries, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGvItinerariesBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of the labelled block, and because id is set before
    // each lookup the message names that view; if calendarView exists but listItineraries is
    // missing, the error reports listItineraries and the later IDs are never checked.
    missingId: {
      id = R.id.calendarView;
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.listItineraries;
      RecyclerView listItineraries = ViewBindings.findChildViewById(rootView, id);
      if (listItineraries == null) {
        break missingId;
      }

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.speedDial_itineraries;
      SpeedDialView speedDialItineraries = ViewBindings.findChildViewById(rootView, id);
      if (speedDialItineraries == null) {
        break missingId;
      }

      id = R.id.visited;
      TextView visited = ViewBindings.findChildViewById(rootView, id);
      if (visited == null) {
        break missingId;
      }

      return new ActivityGvItinerariesBinding((CoordinatorLayout) rootView, calendarView,
          listItineraries, overlay, speedDialItineraries, visited);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

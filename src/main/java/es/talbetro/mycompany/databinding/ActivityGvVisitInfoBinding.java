/*
 * Binds the activity_gv_visit_info layout, whose root is a CoordinatorLayout holding a
 * RecyclerView, a speed-dial view with an overlay, four ImageViews and four TextViews. inflate
 * creates the tree and hands it to bind, which looks up all eleven children before calling the
 * private constructor. Any absent child stops construction with a NullPointerException that names
 * it, so a returned instance always has every field set.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;

public final class ActivityGvVisitInfoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView listVisits;

  /**
   * The overlay and speedDialVisitDetail come from the speed-dial library and are found by id like
   * the other views; bind does not link them to each other.
   */
  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final ImageView present;

  @NonNull
  public final ImageView scheduled;

  @NonNull
  public final SpeedDialView speedDialVisitDetail;

  @NonNull
  public final TextView txtPresent;

  @NonNull
  public final TextView txtScheduled;

  @NonNull
  public final TextView txtType;

  @NonNull
  public final TextView txtVisited;

  @NonNull
  public final ImageView type;

  @NonNull
  public final ImageView visited;

  /**
   * Private; instances come only from bind.
   */
  private ActivityGvVisitInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView listVisits, @NonNull SpeedDialOverlayLayout overlay,
      @NonNull ImageView present, @NonNull ImageView scheduled,
      @NonNull SpeedDialView speedDialVisitDetail, @NonNull TextView txtPresent,
      @NonNull TextView txtScheduled, @NonNull TextView txtType, @NonNull TextView txtVisited,
      @NonNull ImageView type, @NonNull ImageView visited) {
    this.rootView = rootView;
    this.listVisits = listVisits;
    this.overlay = overlay;
    this.present = present;
    this.scheduled = scheduled;
    this.speedDialVisitDetail = speedDialVisitDetail;
    this.txtPresent = txtPresent;
    this.txtScheduled = txtScheduled;
    this.txtType = txtType;
    this.txtVisited = txtVisited;
    this.type = type;
    this.visited = visited;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGvVisitInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because the root is added with parent.addView
   * after a detached inflate.
   */
  @NonNull
  public static ActivityGvVisitInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_gv_visit_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the children up one by one inside a labeled block; a null result breaks out to the error
   * path instead of reaching the constructor.
   */
  @NonNull
  public static ActivityGvVisitInfoBinding bind(@NonNull View rootView) {
    // Always holds the id tried last. For example, with listVisits and overlay found but present
    // missing, id is R.id.present at the break, so the message names present rather than an
    // earlier view.
    int id;
    missingId: {
      id = R.id.listVisits;
      RecyclerView listVisits = ViewBindings.findChildViewById(rootView, id);
      if (listVisits == null) {
        break missingId;
      }

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.present;
      ImageView present = ViewBindings.findChildViewById(rootView, id);
      if (present == null) {
        break missingId;
      }

      id = R.id.scheduled;
      ImageView scheduled = ViewBindings.findChildViewById(rootView, id);
      if (scheduled == null) {
        break missingId;
      }

      id = R.id.speedDial_visitDetail;
      SpeedDialView speedDialVisitDetail = ViewBindings.findChildViewById(rootView, id);
      if (speedDialVisitDetail == null) {
        break missingId;
      }

      id = R.id.txt_present;
      TextView txtPresent = ViewBindings.findChildViewById(rootView, id);
      if (txtPresent == null) {
        break missingId;
      }

      id = R.id.txt_scheduled;
      TextView txtScheduled = ViewBindings.findChildViewById(rootView, id);
      if (txtScheduled == null) {
        break missingId;
      }

      id = R.id.txt_type;
      TextView txtType = ViewBindings.findChildViewById(rootView, id);
      if (txtType == null) {
        break missingId;
      }

      id = R.id.txt_visited;
      TextView txtVisited = ViewBindings.findChildViewById(rootView, id);
      if (txtVisited == null) {
        break missingId;
      }

      id = R.id.type;
      ImageView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.visited;
      ImageView visited = ViewBindings.findChildViewById(rootView, id);
      if (visited == null) {
        break missingId;
      }

      // Reached only if all eleven lookups succeed; the cast requires the root to be a
      // CoordinatorLayout.
      return new ActivityGvVisitInfoBinding((CoordinatorLayout) rootView, listVisits, overlay,
          present, scheduled, speedDialVisitDetail, txtPresent, txtScheduled, txtType, txtVisited,
          type, visited);
    }
    // getResourceName gives the readable name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_list_tasks layout to typed fields: a LinearLayout root holding a
 * RecyclerView, a Spinner, and the speed dial library's overlay and dial views. Both inflate
 * overloads funnel into bind, with the no-parent form passing null and false. bind looks the four
 * children up in a fixed order (listTasks, overlay, sort, speedDial_tasks) and constructs the
 * binding only after all four are found, so the final fields are never null. Otherwise it throws
 * with the resource name of the first missing id.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import es.talbetro.mycompany.R;

public final class ActivityListTasksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listTasks;

  @NonNull
  public final SpeedDialOverlayLayout overlay;

  @NonNull
  public final Spinner sort;

  @NonNull
  public final SpeedDialView speedDialTasks;

  private ActivityListTasksBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listTasks, @NonNull SpeedDialOverlayLayout overlay,
      @NonNull Spinner sort, @NonNull SpeedDialView speedDialTasks) {
    this.rootView = rootView;
    this.listTasks = listTasks;
    this.overlay = overlay;
    this.sort = sort;
    this.speedDialTasks = speedDialTasks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListTasksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_tasks, parent, false);
    // Passing true here with a null parent fails at addView, so attaching needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListTasksBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.listTasks;
      RecyclerView listTasks = ViewBindings.findChildViewById(rootView, id);
      if (listTasks == null) {
        break missingId;
      }

      id = R.id.overlay;
      SpeedDialOverlayLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.sort;
      Spinner sort = ViewBindings.findChildViewById(rootView, id);
      if (sort == null) {
        break missingId;
      }

      id = R.id.speedDial_tasks;
      SpeedDialView speedDialTasks = ViewBindings.findChildViewById(rootView, id);
      if (speedDialTasks == null) {
        break missingId;
      }

      // The root cast happens only after every lookup succeeds. A layout whose root is not a
      // LinearLayout raises ClassCastException here rather than the missing-view error.
      return new ActivityListTasksBinding((LinearLayout) rootView, listTasks, overlay, sort,
          speedDialTasks);
    }
    // id still holds the value set just before the failed lookup; for example, if sort is absent
    // it is R.id.sort. getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

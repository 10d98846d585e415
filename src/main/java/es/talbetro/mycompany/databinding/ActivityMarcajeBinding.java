/*
 * Binds the activity_marcaje layout, a LinearLayout root holding ten required children: a
 * TextView, a Button, a nested LinearLayout, a Chronometer, three ImageViews, a ViewPager, a
 * TabLayout and a ProgressBar. inflate inflates the layout and hands its root to bind, and bind
 * may also be called on a root that was inflated elsewhere. bind checks the children one by one
 * and builds the instance only when all ten are present, so code holding a binding can use every
 * field without null checks.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.talbetro.mycompany.R;

public final class ActivityMarcajeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activity;

  @NonNull
  public final Button btnTraining;

  /**
   * A child LinearLayout, separate from the private root of the same type that getRoot returns.
   */
  @NonNull
  public final LinearLayout calendar;

  @NonNull
  public final Chronometer chrono;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ImageView pause;

  @NonNull
  public final ImageView play;

  @NonNull
  public final ImageView stop;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ProgressBar waitingSpinner;

  /**
   * Private so that instances only come from bind, which guarantees every argument has already
   * been found.
   */
  private ActivityMarcajeBinding(@NonNull LinearLayout rootView, @NonNull TextView activity,
      @NonNull Button btnTraining, @NonNull LinearLayout calendar, @NonNull Chronometer chrono,
      @NonNull ViewPager pager, @NonNull ImageView pause, @NonNull ImageView play,
      @NonNull ImageView stop, @NonNull TabLayout tabLayout, @NonNull ProgressBar waitingSpinner) {
    this.rootView = rootView;
    this.activity = activity;
    this.btnTraining = btnTraining;
    this.calendar = calendar;
    this.chrono = chrono;
    this.pager = pager;
    this.pause = pause;
    this.play = play;
    this.stop = stop;
    this.tabLayout = tabLayout;
    this.waitingSpinner = waitingSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMarcajeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMarcajeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToParent false here makes inflate return the layout root instead of parent.
    // parent, when given, only supplies layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.activity_marcaje, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMarcajeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in declaration order and the first null stops the search. If both pause and stop
    // are missing, the exception names pause only.
    missingId: {
      id = R.id.activity;
      TextView activity = ViewBindings.findChildViewById(rootView, id);
      if (activity == null) {
        break missingId;
      }

      id = R.id.btnTraining;
      Button btnTraining = ViewBindings.findChildViewById(rootView, id);
      if (btnTraining == null) {
        break missingId;
      }

      id = R.id.calendar;
      LinearLayout calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.chrono;
      Chronometer chrono = ViewBindings.findChildViewById(rootView, id);
      if (chrono == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pause;
      ImageView pause = ViewBindings.findChildViewById(rootView, id);
      if (pause == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageView stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.waitingSpinner;
      ProgressBar waitingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (waitingSpinner == null) {
        break missingId;
      }

      // The unchecked cast assumes the layout's root is a LinearLayout. Any other root type fails
      // here with ClassCastException after all children were found.
      return new ActivityMarcajeBinding((LinearLayout) rootView, activity, btnTraining, calendar,
          chrono, pager, pause, play, stop, tabLayout, waitingSpinner);
    }
    // getResourceName maps the int id back to its package:type/name form for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

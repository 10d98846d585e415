/*
 * Holds typed references to the views of the activity_work_calendar layout, whose root must be a
 * LinearLayout. An instance comes from inflate, which inflates the layout and passes its root to
 * bind, or from calling bind directly on a root that already exists. bind looks up each of the 29
 * child views by id in a fixed order and builds the object only when every lookup succeeds;
 * otherwise it throws and names the first id it could not find. The fields are final, so an
 * instance keeps pointing at the same views for its whole life.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import es.talbetro.mycompany.R;

/**
 * The constructor is private, so bind is the only way to create an instance; that is what keeps
 * every field non-null.
 */
public final class ActivityWorkCalendarBinding implements ViewBinding {
  /**
   * Holds the same object bind received, cast to LinearLayout; getRoot returns this exact view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is assigned only from a lookup in bind that returned a view, so none
   * is null once an instance exists.
   */
  @NonNull
  public final TextView autoBeginTime;

  @NonNull
  public final TextView autoBeginTimeText;

  @NonNull
  public final TextView autoEndTime;

  @NonNull
  public final TextView autoEndTimeText;

  @NonNull
  public final LinearLayout autoView;

  /**
   * The assignment in bind casts the found view to MaterialCalendarView, so the layout must
   * declare that class or a subclass for calendarView, or ClassCastException is thrown.
   */
  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final LinearLayout day;

  @NonNull
  public final TextView daySelected;

  @NonNull
  public final TextView endWork;

  @NonNull
  public final TextView holidaysText;

  @NonNull
  public final LinearLayout holidaysView;

  @NonNull
  public final RecyclerView listIncidence;

  @NonNull
  public final RecyclerView listPause;

  @NonNull
  public final RecyclerView listRequest;

  @NonNull
  public final LinearLayout manualView;

  @NonNull
  public final LinearLayout marcajeView;

  @NonNull
  public final LinearLayout pauseAutoLayout;

  @NonNull
  public final TextView pauseBegin;

  @NonNull
  public final TextView pauseEnd;

  @NonNull
  public final TextView realBegin;

  @NonNull
  public final TextView realEnd;

  @NonNull
  public final LinearLayout requestView;

  @NonNull
  public final TextView startWork;

  @NonNull
  public final TextView timeAbs;

  @NonNull
  public final TextView timeAdjusted;

  @NonNull
  public final TextView timeDif;

  @NonNull
  public final TextView timeWork;

  /**
   * Typed as plain View, so the view with id view may be of any class without the cast in bind
   * failing.
   */
  @NonNull
  public final View view;

  /**
   * Only bind calls this constructor, after all lookups have succeeded; it stores each argument
   * unchanged in the matching field.
   */
  private ActivityWorkCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull TextView autoBeginTime, @NonNull TextView autoBeginTimeText,
      @NonNull TextView autoEndTime, @NonNull TextView autoEndTimeText,
      @NonNull LinearLayout autoView, @NonNull MaterialCalendarView calendarView,
      @NonNull ConstraintLayout constraintLayout, @NonNull LinearLayout day,
      @NonNull TextView daySelected, @NonNull TextView endWork, @NonNull TextView holidaysText,
      @NonNull LinearLayout holidaysView, @NonNull RecyclerView listIncidence,
      @NonNull RecyclerView listPause, @NonNull RecyclerView listRequest,
      @NonNull LinearLayout manualView, @NonNull LinearLayout marcajeView,
      @NonNull LinearLayout pauseAutoLayout, @NonNull TextView pauseBegin,
      @NonNull TextView pauseEnd, @NonNull TextView realBegin, @NonNull TextView realEnd,
      @NonNull LinearLayout requestView, @NonNull TextView startWork, @NonNull TextView timeAbs,
      @NonNull TextView timeAdjusted, @NonNull TextView timeDif, @NonNull TextView timeWork,
      @NonNull View view) {
    this.rootView = rootView;
    this.autoBeginTime = autoBeginTime;
    this.autoBeginTimeText = autoBeginTimeText;
    this.autoEndTime = autoEndTime;
    this.autoEndTimeText = autoEndTimeText;
    this.autoView = autoView;
    this.calendarView = calendarView;
    this.constraintLayout = constraintLayout;
    this.day = day;
    this.daySelected = daySelected;
    this.endWork = endWork;
    this.holidaysText = holidaysText;
    this.holidaysView = holidaysView;
    this.listIncidence = listIncidence;
    this.listPause = listPause;
    this.listRequest = listRequest;
    this.manualView = manualView;
    this.marcajeView = marcajeView;
    this.pauseAutoLayout = pauseAutoLayout;
    this.pauseBegin = pauseBegin;
    this.pauseEnd = pauseEnd;
    this.realBegin = realBegin;
    this.realEnd = realEnd;
    this.requestView = requestView;
    this.startWork = startWork;
    this.timeAbs = timeAbs;
    this.timeAdjusted = timeAdjusted;
    this.timeDif = timeDif;
    this.timeWork = timeWork;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to build LayoutParams
   * from, and the caller must attach getRoot() itself.
   */
  @NonNull
  public static ActivityWorkCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here because LayoutInflater would otherwise return parent instead
    // of the layout's root, and bind needs the root. Passing parent still lets the root get
    // LayoutParams from it.
    View root = inflater.inflate(R.layout.activity_work_calendar, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // when it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Inflates nothing and only looks up views under rootView, so it also works on a root that was
   * inflated elsewhere.
   */
  @NonNull
  public static ActivityWorkCalendarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is reassigned before each lookup, so at any break it holds exactly the id that failed.
      // If only R.id.day is absent, the seven lookups before it succeed, id becomes R.id.day, the
      // check breaks, and the message names day; later ids are never checked.
      id = R.id.auto_begin_time;
      // findChildViewById returns null when no view under rootView has the id. A view of the wrong
      // class is not treated as missing; the cast to the variable's type throws ClassCastException
      // instead.
      TextView autoBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (autoBeginTime == null) {
        break missingId;
      }

      id = R.id.auto_begin_time_text;
      TextView autoBeginTimeText = ViewBindings.findChildViewById(rootView, id);
      if (autoBeginTimeText == null) {
        break missingId;
      }

      id = R.id.auto_end_time;
      TextView autoEndTime = ViewBindings.findChildViewById(rootView, id);
      if (autoEndTime == null) {
        break missingId;
      }

      id = R.id.auto_end_time_text;
      TextView autoEndTimeText = ViewBindings.findChildViewById(rootView, id);
      if (autoEndTimeText == null) {
        break missingId;
      }

      id = R.id.autoView;
      LinearLayout autoView = ViewBindings.findChildViewById(rootView, id);
      if (autoView == null) {
        break missingId;
      }

      id = R.id.calendarView;
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.day;
      LinearLayout day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      id = R.id.daySelected;
      TextView daySelected = ViewBindings.findChildViewById(rootView, id);
      if (daySelected == null) {
        break missingId;
      }

      id = R.id.endWork;
      TextView endWork = ViewBindings.findChildViewById(rootView, id);
      if (endWork == null) {
        break missingId;
      }

      id = R.id.holidaysText;
      TextView holidaysText = ViewBindings.findChildViewById(rootView, id);
      if (holidaysText == null) {
        break missingId;
      }

      id = R.id.holidaysView;
      LinearLayout holidaysView = ViewBindings.findChildViewById(rootView, id);
      if (holidaysView == null) {
        break missingId;
      }

      id = R.id.listIncidence;
      RecyclerView listIncidence = ViewBindings.findChildViewById(rootView, id);
      if (listIncidence == null) {
        break missingId;
      }

      id = R.id.listPause;
      RecyclerView listPause = ViewBindings.findChildViewById(rootView, id);
      if (listPause == null) {
        break missingId;
      }

      id = R.id.listRequest;
      RecyclerView listRequest = ViewBindings.findChildViewById(rootView, id);
      if (listRequest == null) {
        break missingId;
      }

      id = R.id.manualView;
      LinearLayout manualView = ViewBindings.findChildViewById(rootView, id);
      if (manualView == null) {
        break missingId;
      }

      id = R.id.marcajeView;
      LinearLayout marcajeView = ViewBindings.findChildViewById(rootView, id);
      if (marcajeView == null) {
        break missingId;
      }

      id = R.id.pause_auto_layout;
      LinearLayout pauseAutoLayout = ViewBindings.findChildViewById(rootView, id);
      if (pauseAutoLayout == null) {
        break missingId;
      }

      id = R.id.pause_begin;
      TextView pauseBegin = ViewBindings.findChildViewById(rootView, id);
      if (pauseBegin == null) {
        break missingId;
      }

      id = R.id.pause_end;
      TextView pauseEnd = ViewBindings.findChildViewById(rootView, id);
      if (pauseEnd == null) {
        break missingId;
      }

      id = R.id.realBegin;
      TextView realBegin = ViewBindings.findChildViewById(rootView, id);
      if (realBegin == null) {
        break missingId;
      }

      id = R.id.realEnd;
      TextView realEnd = ViewBindings.findChildViewById(rootView, id);
      if (realEnd == null) {
        break missingId;
      }

      id = R.id.requestView;
      LinearLayout requestView = ViewBindings.findChildViewById(rootView, id);
      if (requestView == null) {
        break missingId;
      }

      id = R.id.startWork;
      TextView startWork = ViewBindings.findChildViewById(rootView, id);
      if (startWork == null) {
        break missingId;
      }

      id = R.id.time_abs;
      TextView timeAbs = ViewBindings.findChildViewById(rootView, id);
      if (timeAbs == null) {
        break missingId;
      }

      id = R.id.time_adjusted;
      TextView timeAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (timeAdjusted == null) {
        break missingId;
      }

      id = R.id.time_dif;
      TextView timeDif = ViewBindings.findChildViewById(rootView, id);
      if (timeDif == null) {
        break missingId;
      }

      id = R.id.time_work;
      TextView timeWork = ViewBindings.findChildViewById(rootView, id);
      if (timeWork == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast only after every child lookup, so a missing child is reported before a
      // root that is not a LinearLayout, which would throw ClassCastException here.
      return new ActivityWorkCalendarBinding((LinearLayout) rootView, autoBeginTime,
          autoBeginTimeText, autoEndTime, autoEndTimeText, autoView, calendarView,
          constraintLayout, day, daySelected, endWork, holidaysText, holidaysView,
          listIncidence, listPause, listRequest, manualView, marcajeView, pauseAutoLayout,
          pauseBegin, pauseEnd, realBegin, realEnd, requestView, startWork, timeAbs, timeAdjusted,
          timeDif, timeWork, view);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as NullPointerException carrying that name, which tells the caller which
    // id the layout lacks instead of leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the card_event layout, whose root must be a LinearLayout.
 * inflate inflates the layout, optionally adds it to a parent, and hands the root to bind; bind
 * can also be called on a root that already exists. bind looks up each of the 27 child views by id
 * in a fixed order, builds the object only when all of them are found, and otherwise throws naming
 * the first absent id. The fields are final, so one instance refers to the same views for its
 * whole life.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

/**
 * The private constructor leaves bind as the only way to create an instance, and bind constructs
 * only after every lookup succeeds.
 */
public final class CardEventBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout; getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below holds the view found in bind under its id and is never null after
   * construction.
   */
  @NonNull
  public final TextView activity;

  @NonNull
  public final LinearLayout auto;

  @NonNull
  public final CardView cardEvent;

  /**
   * The assignment in bind casts the view with id chronometer to Chronometer, so the layout must
   * declare that class or a subclass; the same holds for the ImageView and CardView fields.
   */
  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final TextView client;

  @NonNull
  public final LinearLayout fichaje;

  @NonNull
  public final LinearLayout holidays;

  @NonNull
  public final TextView holy;

  @NonNull
  public final TextView hour;

  @NonNull
  public final TextView hourTask;

  @NonNull
  public final LinearLayout manual;

  @NonNull
  public final ImageView present;

  @NonNull
  public final TextView priority;

  @NonNull
  public final TextView ref;

  @NonNull
  public final ImageView selectActivity;

  @NonNull
  public final LinearLayout split;

  @NonNull
  public final TextView startAuto;

  @NonNull
  public final TextView startManual;

  @NonNull
  public final TextView startPause;

  @NonNull
  public final TextView startSplit;

  @NonNull
  public final TextView stopAuto;

  @NonNull
  public final TextView stopManual;

  @NonNull
  public final TextView stopPause;

  @NonNull
  public final TextView stopSplit;

  @NonNull
  public final LinearLayout tasks;

  /**
   * Typed as plain View, so the view with id type may be of any class.
   */
  @NonNull
  public final View type;

  @NonNull
  public final LinearLayout visit;

  /**
   * Called only from bind with views that are all non-null; each argument is stored unchanged.
   */
  private CardEventBinding(@NonNull LinearLayout rootView, @NonNull TextView activity,
      @NonNull LinearLayout auto, @NonNull CardView cardEvent, @NonNull Chronometer chronometer,
      @NonNull TextView client, @NonNull LinearLayout fichaje, @NonNull LinearLayout holidays,
      @NonNull TextView holy, @NonNull TextView hour, @NonNull TextView hourTask,
      @NonNull LinearLayout manual, @NonNull ImageView present, @NonNull TextView priority,
      @NonNull TextView ref, @NonNull ImageView selectActivity, @NonNull LinearLayout split,
      @NonNull TextView startAuto, @NonNull TextView startManual, @NonNull TextView startPause,
      @NonNull TextView startSplit, @NonNull TextView stopAuto, @NonNull TextView stopManual,
      @NonNull TextView stopPause, @NonNull TextView stopSplit, @NonNull LinearLayout tasks,
      @NonNull View type, @NonNull LinearLayout visit) {
    this.rootView = rootView;
    this.activity = activity;
    this.auto = auto;
    this.cardEvent = cardEvent;
    this.chronometer = chronometer;
    this.client = client;
    this.fichaje = fichaje;
    this.holidays = holidays;
    this.holy = holy;
    this.hour = hour;
    this.hourTask = hourTask;
    this.manual = manual;
    this.present = present;
    this.priority = priority;
    this.ref = ref;
    this.selectActivity = selectActivity;
    this.split = split;
    this.startAuto = startAuto;
    this.startManual = startManual;
    this.startPause = startPause;
    this.startSplit = startSplit;
    this.stopAuto = stopAuto;
    this.stopManual = stopManual;
    this.stopPause = stopPause;
    this.stopSplit = stopSplit;
    this.tasks = tasks;
    this.type = type;
    this.visit = visit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no LayoutParams from a parent and the caller must attach
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the card's own root rather than parent;
    // parent, when given, still supplies LayoutParams for the root.
    View root = inflater.inflate(R.layout.card_event, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs every one of the 27 ids under rootView and a LinearLayout root; it creates no views
   * itself.
   */
  @NonNull
  public static CardEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If activity and auto are found but cardEvent is not, id is left at R.id.cardEvent, the
      // break jumps to the throw, and the message names cardEvent; chronometer and every later id
      // go unchecked.
      id = R.id.activity;
      // Returns null when no view under rootView has the id; a view of another class throws
      // ClassCastException at this assignment rather than counting as missing.
      TextView activity = ViewBindings.findChildViewById(rootView, id);
      if (activity == null) {
        break missingId;
      }

      id = R.id.auto;
      LinearLayout auto = ViewBindings.findChildViewById(rootView, id);
      if (auto == null) {
        break missingId;
      }

      id = R.id.cardEvent;
      CardView cardEvent = ViewBindings.findChildViewById(rootView, id);
      if (cardEvent == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.client;
      TextView client = ViewBindings.findChildViewById(rootView, id);
      if (client == null) {
        break missingId;
      }

      id = R.id.fichaje;
      LinearLayout fichaje = ViewBindings.findChildViewById(rootView, id);
      if (fichaje == null) {
        break missingId;
      }

      id = R.id.holidays;
      LinearLayout holidays = ViewBindings.findChildViewById(rootView, id);
      if (holidays == null) {
        break missingId;
      }

      id = R.id.holy;
      TextView holy = ViewBindings.findChildViewById(rootView, id);
      if (holy == null) {
        break missingId;
      }

      id = R.id.hour;
      TextView hour = ViewBindings.findChildViewById(rootView, id);
      if (hour == null) {
        break missingId;
      }

      id = R.id.hour_task;
      TextView hourTask = ViewBindings.findChildViewById(rootView, id);
      if (hourTask == null) {
        break missingId;
      }

      id = R.id.manual;
      LinearLayout manual = ViewBindings.findChildViewById(rootView, id);
      if (manual == null) {
        break missingId;
      }

      id = R.id.present;
      ImageView present = ViewBindings.findChildViewById(rootView, id);
      if (present == null) {
        break missingId;
      }

      id = R.id.priority;
      TextView priority = ViewBindings.findChildViewById(rootView, id);
      if (priority == null) {
        break missingId;
      }

      id = R.id.ref;
      TextView ref = ViewBindings.findChildViewById(rootView, id);
      if (ref == null) {
        break missingId;
      }

      id = R.id.select_activity;
      ImageView selectActivity = ViewBindings.findChildViewById(rootView, id);
      if (selectActivity == null) {
        break missingId;
      }

      id = R.id.split;
      LinearLayout split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      id = R.id.start_auto;
      TextView startAuto = ViewBindings.findChildViewById(rootView, id);
      if (startAuto == null) {
        break missingId;
      }

      id = R.id.start_manual;
      TextView startManual = ViewBindings.findChildViewById(rootView, id);
      if (startManual == null) {
        break missingId;
      }

      id = R.id.start_pause;
      TextView startPause = ViewBindings.findChildViewById(rootView, id);
      if (startPause == null) {
        break missingId;
      }

      id = R.id.start_split;
      TextView startSplit = ViewBindings.findChildViewById(rootView, id);
      if (startSplit == null) {
        break missingId;
      }

      id = R.id.stop_auto;
      TextView stopAuto = ViewBindings.findChildViewById(rootView, id);
      if (stopAuto == null) {
        break missingId;
      }

      id = R.id.stop_manual;
      TextView stopManual = ViewBindings.findChildViewById(rootView, id);
      if (stopManual == null) {
        break missingId;
      }

      id = R.id.stop_pause;
      TextView stopPause = ViewBindings.findChildViewById(rootView, id);
      if (stopPause == null) {
        break missingId;
      }

      id = R.id.stop_split;
      TextView stopSplit = ViewBindings.findChildViewById(rootView, id);
      if (stopSplit == null) {
        break missingId;
      }

      id = R.id.tasks;
      LinearLayout tasks = ViewBindings.findChildViewById(rootView, id);
      if (tasks == null) {
        break missingId;
      }

      id = R.id.type;
      View type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.visit;
      LinearLayout visit = ViewBindings.findChildViewById(rootView, id);
      if (visit == null) {
        break missingId;
      }

      // The root cast happens after all child lookups, so a missing child is reported first; a
      // root of another class throws ClassCastException here.
      return new CardEventBinding((LinearLayout) rootView, activity, auto, cardEvent, chronometer,
          client, fichaje, holidays, holy, hour, hourTask, manual, present, priority, ref,
          selectActivity, split, startAuto, startManual, startPause, startSplit, stopAuto,
          stopManual, stopPause, stopSplit, tasks, type, visit);
    }
    // Only reached after a break; the numeric id becomes a name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException naming the first missing id, so the caller sees which view
    // the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

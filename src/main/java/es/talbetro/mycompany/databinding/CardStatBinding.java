/*
 * Holds typed references to the six child views of the card_stat layout, whose root must be a
 * LinearLayout. inflate inflates the layout and passes its root to bind, which looks up each child
 * by id in order and either builds the object or throws naming the first id it could not find.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class CardStatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardEvent;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView porcent;

  /**
   * progressGlobal and progressQuantity must both be ProgressBar instances, since bind's
   * assignments cast the found views to that type.
   */
  @NonNull
  public final ProgressBar progressGlobal;

  @NonNull
  public final ProgressBar progressQuantity;

  private CardStatBinding(@NonNull LinearLayout rootView, @NonNull CardView cardEvent,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView name, @NonNull TextView porcent,
      @NonNull ProgressBar progressGlobal, @NonNull ProgressBar progressQuantity) {
    this.rootView = rootView;
    this.cardEvent = cardEvent;
    this.constraintLayout = constraintLayout;
    this.name = name;
    this.porcent = porcent;
    this.progressGlobal = progressGlobal;
    this.progressQuantity = progressQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the card's root, not parent; parent still
    // supplies LayoutParams when given.
    View root = inflater.inflate(R.layout.card_stat, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardStatBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If name is absent, cardEvent and constraintLayout are found, id stops at R.id.name, and
      // the message names name; porcent and both progress bars are never looked up.
      id = R.id.cardEvent;
      CardView cardEvent = ViewBindings.findChildViewById(rootView, id);
      if (cardEvent == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.porcent;
      TextView porcent = ViewBindings.findChildViewById(rootView, id);
      if (porcent == null) {
        break missingId;
      }

      id = R.id.progress_global;
      ProgressBar progressGlobal = ViewBindings.findChildViewById(rootView, id);
      if (progressGlobal == null) {
        break missingId;
      }

      id = R.id.progress_quantity;
      ProgressBar progressQuantity = ViewBindings.findChildViewById(rootView, id);
      if (progressQuantity == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new CardStatBinding((LinearLayout) rootView, cardEvent, constraintLayout, name, porcent,
          progressGlobal, progressQuantity);
    }
    // Turns the failed id into its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

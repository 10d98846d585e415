/*
 * Holds the views of the activity_order_detail layout under a LinearLayout root: eight TextViews,
 * a Button, a RecyclerView and two nested LinearLayouts. bind checks all twelve ids in a fixed
 * order and only then calls the private constructor, so an instance never has a null field.
 * inflate supplies bind with a freshly inflated tree and optionally adds it to a parent.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityOrderDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button accept;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView client;

  @NonNull
  public final TextView contact;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView deliverDate;

  /**
   * Like the order screen, list is a RecyclerView under R.id.list. Both bindings share the id
   * constant, but each looks it up only within its own root.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView observations;

  @NonNull
  public final LinearLayout products;

  @NonNull
  public final TextView ref;

  @NonNull
  public final LinearLayout remove;

  @NonNull
  public final TextView state;

  private ActivityOrderDetailBinding(@NonNull LinearLayout rootView, @NonNull Button accept,
      @NonNull TextView amount, @NonNull TextView client, @NonNull TextView contact,
      @NonNull TextView date, @NonNull TextView deliverDate, @NonNull RecyclerView list,
      @NonNull TextView observations, @NonNull LinearLayout products, @NonNull TextView ref,
      @NonNull LinearLayout remove, @NonNull TextView state) {
    this.rootView = rootView;
    this.accept = accept;
    this.amount = amount;
    this.client = client;
    this.contact = contact;
    this.date = date;
    this.deliverDate = deliverDate;
    this.list = list;
    this.observations = observations;
    this.products = products;
    this.ref = ref;
    this.remove = remove;
    this.state = state;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment. It returns the detached root wrapped in a
    // binding.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. The explicit addView below attaches the root
    // when requested and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_order_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // state is checked last. A layout missing only state still performs eleven successful lookups
    // before the throw names state.
    missingId: {
      id = R.id.accept;
      Button accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.client;
      TextView client = ViewBindings.findChildViewById(rootView, id);
      if (client == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.deliver_date;
      TextView deliverDate = ViewBindings.findChildViewById(rootView, id);
      if (deliverDate == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.observations;
      TextView observations = ViewBindings.findChildViewById(rootView, id);
      if (observations == null) {
        break missingId;
      }

      id = R.id.products;
      LinearLayout products = ViewBindings.findChildViewById(rootView, id);
      if (products == null) {
        break missingId;
      }

      id = R.id.ref;
      TextView ref = ViewBindings.findChildViewById(rootView, id);
      if (ref == null) {
        break missingId;
      }

      id = R.id.remove;
      LinearLayout remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      // Eight TextView parameters sit side by side in the constructor. A reordered argument here
      // would still compile while binding, for example, client to the contact field.
      return new ActivityOrderDetailBinding((LinearLayout) rootView, accept, amount, client,
          contact, date, deliverDate, list, observations, products, ref, remove, state);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name for the last id tried is appended to the message, so the failure
    // identifies the exact missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

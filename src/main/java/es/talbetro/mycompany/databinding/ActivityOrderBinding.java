/*
 * Binds the activity_order layout: three TextViews, a RecyclerView, a Button and a LinearLayout
 * under a LinearLayout root. inflate creates the views from the layout, and bind collects the six
 * required children by id. bind throws if any child is missing, so the resulting fields are always
 * set.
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

public final class ActivityOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView credit;

  /**
   * list is a RecyclerView found by the app's own R.id.list. This differs from the itinerary
   * binding, which uses the framework id for a ListView.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView name;

  @NonNull
  public final Button order;

  @NonNull
  public final LinearLayout remove;

  private ActivityOrderBinding(@NonNull LinearLayout rootView, @NonNull TextView amount,
      @NonNull TextView credit, @NonNull RecyclerView list, @NonNull TextView name,
      @NonNull Button order, @NonNull LinearLayout remove) {
    this.rootView = rootView;
    this.amount = amount;
    this.credit = credit;
    this.list = list;
    this.name = name;
    this.order = order;
    this.remove = remove;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is returned detached and its layout_ attributes are
    // not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is not left to the inflater. A true attachToParent with a null parent fails at
    // the addView call below.
    View root = inflater.inflate(R.layout.activity_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Worked case: if name is missing, amount, credit and list have already been found, and the
    // throw reports name. order and remove are not looked up.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.credit;
      TextView credit = ViewBindings.findChildViewById(rootView, id);
      if (credit == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.order;
      Button order = ViewBindings.findChildViewById(rootView, id);
      if (order == null) {
        break missingId;
      }

      id = R.id.remove;
      LinearLayout remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      // The root cast requires the layout's outermost element to be a LinearLayout, matching what
      // getRoot returns.
      return new ActivityOrderBinding((LinearLayout) rootView, amount, credit, list, name, order,
          remove);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

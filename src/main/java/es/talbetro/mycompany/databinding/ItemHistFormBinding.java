/*
 * Binds the item_hist_form layout to its root LinearLayout, five TextViews and one ImageView. The
 * two inflate overloads create the layout and hand its root to bind. bind can also take a view
 * inflated elsewhere. bind checks the six children in a fixed order and builds the binding only
 * when every one is found. Otherwise it throws a NullPointerException naming the first id that
 * failed.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ItemHistFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView client;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView formName;

  @NonNull
  public final ImageView incompleted;

  @NonNull
  public final TextView infoToAsset;

  @NonNull
  public final TextView lastTs;

  private ItemHistFormBinding(@NonNull LinearLayout rootView, @NonNull TextView client,
      @NonNull TextView counter, @NonNull TextView formName, @NonNull ImageView incompleted,
      @NonNull TextView infoToAsset, @NonNull TextView lastTs) {
    this.rootView = rootView;
    this.client = client;
    this.counter = counter;
    this.formName = formName;
    this.incompleted = incompleted;
    this.infoToAsset = infoToAsset;
    this.lastTs = lastTs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistFormBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no LayoutParams from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the return value the layout's own root; attaching, when asked, is done
    // separately below so bind never receives the parent.
    View root = inflater.inflate(R.layout.item_hist_form, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistFormBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run client, counter, form_name, incompleted, infoToAsset, lastTs; if both counter
    // and lastTs are absent, the exception names counter, because the break happens there first.
    missingId: {
      id = R.id.client;
      TextView client = ViewBindings.findChildViewById(rootView, id);
      if (client == null) {
        break missingId;
      }

      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.form_name;
      TextView formName = ViewBindings.findChildViewById(rootView, id);
      if (formName == null) {
        break missingId;
      }

      id = R.id.incompleted;
      ImageView incompleted = ViewBindings.findChildViewById(rootView, id);
      if (incompleted == null) {
        break missingId;
      }

      id = R.id.infoToAsset;
      TextView infoToAsset = ViewBindings.findChildViewById(rootView, id);
      if (infoToAsset == null) {
        break missingId;
      }

      id = R.id.lastTs;
      TextView lastTs = ViewBindings.findChildViewById(rootView, id);
      if (lastTs == null) {
        break missingId;
      }

      // Succeeds only when all six lookups returned views; the cast requires the layout's root to
      // be a LinearLayout.
      return new ItemHistFormBinding((LinearLayout) rootView, client, counter, formName,
          incompleted, infoToAsset, lastTs);
    }
    // id is the last value assigned before the break; getResourceName turns it into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

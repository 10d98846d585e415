/*
 * Binds the activity_list_clients layout, a LinearLayout root holding one RecyclerView, to final
 * fields. The inflate methods inflate the layout, optionally add it to a parent, and delegate to
 * bind. bind looks up the app id listClient and throws a NullPointerException carrying that id's
 * resource name if the view is missing. Without a RecyclerView under that id, no instance can be
 * created.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListClientsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listClient;

  private ActivityListClientsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listClient) {
    this.rootView = rootView;
    this.listClient = listClient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListClientsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListClientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout params but the view is not attached here. The addView below does
    // that only when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_list_clients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListClientsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = R.id.listClient;
    // The found view is assigned to a RecyclerView variable, so the view under listClient must be
    // a RecyclerView.
    RecyclerView listClient = ViewBindings.findChildViewById(rootView, id);
    if (listClient == null) {
      // The name takes the form package:id/listClient, telling the maintainer which id the layout
      // lacks.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ActivityListClientsBinding((LinearLayout) rootView, listClient);
  }
}

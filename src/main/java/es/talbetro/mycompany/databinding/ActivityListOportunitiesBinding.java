/*
 * Binds the activity_list_oportunities layout, a LinearLayout root with one ListView, to final
 * fields. The two inflate methods inflate the layout and hand its root to bind. Unlike the
 * platform list id used by similar layouts, bind looks up the app id list_view_oportunities. It
 * throws a NullPointerException naming that id when the view is missing.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListOportunitiesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewOportunities;

  private ActivityListOportunitiesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewOportunities) {
    this.rootView = rootView;
    this.listViewOportunities = listViewOportunities;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListOportunitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListOportunitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params. Whether the view joins the
    // parent is decided by attachToParent below.
    View root = inflater.inflate(R.layout.activity_list_oportunities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListOportunitiesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.

    int id = R.id.list_view_oportunities;
    // Only views under rootView are searched. The found view must be a ListView because of the
    // variable's type.
    ListView listViewOportunities = ViewBindings.findChildViewById(rootView, id);
    if (listViewOportunities == null) {
      String missingId = rootView.getResources().getResourceName(id);
      // The name has the form package:id/list_view_oportunities, which identifies the absent view.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ActivityListOportunitiesBinding((LinearLayout) rootView, listViewOportunities);
  }
}

/*
 * Binds the activity_list_forms layout, a RelativeLayout root with a ListView and a Switch, to
 * final fields. Both inflate methods end in bind. bind finds the list under the platform id
 * android.R.id.list and the switch under switch_online_offline, in that order. It builds an
 * instance only when both are present. Otherwise it throws a NullPointerException naming the first
 * id that was not found.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityListFormsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final Switch switchOnlineOffline;

  private ActivityListFormsBinding(@NonNull RelativeLayout rootView, @NonNull ListView list,
      @NonNull Switch switchOnlineOffline) {
    this.rootView = rootView;
    this.list = list;
    this.switchOnlineOffline = switchOnlineOffline;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListFormsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListFormsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's own root, which bind casts.
    // Adding to the parent is done separately.
    View root = inflater.inflate(R.layout.activity_list_forms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListFormsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves the block with id still set to the failed lookup. If the list is missing, the
    // switch is never searched and the message names android:id/list.
    missingId: {
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Checked only after the list was found. When just the switch is absent, id holds
      // R.id.switch_online_offline at the break.
      id = R.id.switch_online_offline;
      Switch switchOnlineOffline = ViewBindings.findChildViewById(rootView, id);
      if (switchOnlineOffline == null) {
        break missingId;
      }

      // Reached only when both views exist. The root must be a RelativeLayout for the cast.
      return new ActivityListFormsBinding((RelativeLayout) rootView, list, switchOnlineOffline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

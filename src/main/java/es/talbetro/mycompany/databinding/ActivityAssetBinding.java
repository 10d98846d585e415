/*
 * Binds the three EditText inputs of a layout whose top element is a ScrollView. inflate builds
 * the views and hands the root to bind, which fetches asset_desc, asset_name and asset_phone in
 * that order. It either constructs the binding or throws a NullPointerException carrying the
 * resource name of the first id it could not resolve.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityAssetBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText assetDesc;

  @NonNull
  public final EditText assetName;

  @NonNull
  public final EditText assetPhone;

  private ActivityAssetBinding(@NonNull ScrollView rootView, @NonNull EditText assetDesc,
      @NonNull EditText assetName, @NonNull EditText assetPhone) {
    this.rootView = rootView;
    this.assetDesc = assetDesc;
    this.assetName = assetName;
    this.assetPhone = assetPhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null. The view is added only after inflation so
    // that bind sees the layout root.
    View root = inflater.inflate(R.layout.activity_asset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssetBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Resource ids use underscores while the fields are camel case, so asset_desc fills
      // assetDesc. The constructor takes the views in this same order.
      id = R.id.asset_desc;
      EditText assetDesc = ViewBindings.findChildViewById(rootView, id);
      if (assetDesc == null) {
        break missingId;
      }

      id = R.id.asset_name;
      EditText assetName = ViewBindings.findChildViewById(rootView, id);
      if (assetName == null) {
        break missingId;
      }

      id = R.id.asset_phone;
      EditText assetPhone = ViewBindings.findChildViewById(rootView, id);
      if (assetPhone == null) {
        break missingId;
      }

      return new ActivityAssetBinding((ScrollView) rootView, assetDesc, assetName, assetPhone);
    }
    // For example, a layout lacking asset_phone passes the first two lookups and reports
    // "es.talbetro.mycompany:id/asset_phone".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

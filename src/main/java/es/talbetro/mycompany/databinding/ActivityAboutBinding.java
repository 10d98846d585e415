/*
 * Binds the about screen layout to typed fields. inflate builds the view tree from the layout
 * resource and hands its root to bind. bind looks up each required child by id and throws a
 * NullPointerException naming the first one it cannot find. Callers either go through inflate or
 * pass an already inflated root to bind. Both paths end in the private constructor, so every
 * public field is set exactly once and is non-null.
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

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView idVersion;

  @NonNull
  public final ImageView info;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView appName,
      @NonNull TextView idVersion, @NonNull ImageView info) {
    this.rootView = rootView;
    this.appName = appName;
    this.idVersion = idVersion;
    this.info = info;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root gets no layout params from a
    // container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view below means the parent is used only to supply layout
    // params during inflation. When attachToParent is true, parent must be non-null or the addView
    // call throws.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.idVersion;
      TextView idVersion = ViewBindings.findChildViewById(rootView, id);
      if (idVersion == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, appName, idVersion, info);
    }
    // The message names the missing view in the package:type/entry form, for example
    // "es.talbetro.mycompany:id/info".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_navigation layout, whose root is a DrawerLayout holding a FrameLayout content
 * area and two NavigationViews. inflate delegates to bind, which resolves content_frame,
 * navigation_bottom and nv by id and throws a NullPointerException naming the first one missing.
 * Unlike the child views, drawerLayout is not looked up: it is the root itself, so drawerLayout
 * and rootView refer to the same object.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import es.talbetro.mycompany.R;

public final class ActivityNavigationBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Same object as rootView, but exposed publicly, while rootView is reachable only through
   * getRoot.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationBottom;

  @NonNull
  public final NavigationView nv;

  private ActivityNavigationBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationBottom, @NonNull NavigationView nv) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.navigationBottom = navigationBottom;
    this.nv = nv;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the DrawerLayout root rather than parent, matching the cast in
    // bind.
    View root = inflater.inflate(R.layout.activity_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNavigationBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The root is taken directly because findChildViewById searches only below the root, so a
      // lookup by the root's own id would not find it. The cast fails if the layout root is not a
      // DrawerLayout.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigation_bottom;
      NavigationView navigationBottom = ViewBindings.findChildViewById(rootView, id);
      if (navigationBottom == null) {
        break missingId;
      }

      id = R.id.nv;
      NavigationView nv = ViewBindings.findChildViewById(rootView, id);
      if (nv == null) {
        break missingId;
      }

      return new ActivityNavigationBinding((DrawerLayout) rootView, contentFrame, drawerLayout,
          navigationBottom, nv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

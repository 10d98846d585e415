/*
 * Binds the activity_splash layout, whose only bound view is its LinearLayout root. bind performs
 * no child lookup: it casts the root and stores it twice, once as the private root and once as the
 * public splash field.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.talbetro.mycompany.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout splash;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout splash) {
    this.rootView = rootView;
    this.splash = splash;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // This check gives a NullPointerException with the message rootView when given null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // splash is the same object as rootView; a root of any type other than LinearLayout throws
    // ClassCastException here.
    LinearLayout splash = (LinearLayout) rootView;

    return new ActivitySplashBinding((LinearLayout) rootView, splash);
  }
}

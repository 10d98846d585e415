/*
 * Binds the forum layout, whose root is a FrameLayout, to typed fields for its buttons, floating
 * action buttons, list views, web view, message input and nested layouts. The one-argument inflate
 * delegates to the three-argument one, which inflates the layout and passes the tree to bind. bind
 * resolves fourteen child views in a fixed order and either returns a holder with all of them or
 * throws on the first absent ID. The container field and getRoot both refer to the root view
 * itself.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.talbetro.mycompany.R;

public final class ActivityForumBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not looked up by ID: bind fills it with the root cast to FrameLayout, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final Button download;

  @NonNull
  public final ImageView expandedImage;

  @NonNull
  public final FloatingActionButton fabDownload;

  @NonNull
  public final FloatingActionButton fabNews;

  @NonNull
  public final LinearLayout layoutList;

  @NonNull
  public final LinearLayout layoutSend;

  @NonNull
  public final LinearLayout layoutWebView;

  @NonNull
  public final LinearLayout linearLayoutOld;

  @NonNull
  public final ListView list;

  @NonNull
  public final RelativeLayout listChat;

  @NonNull
  public final CoordinatorLayout mainContent;

  @NonNull
  public final EditText message;

  @NonNull
  public final ImageView send;

  @NonNull
  public final WebView webViewTags;

  private ActivityForumBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull Button download, @NonNull ImageView expandedImage,
      @NonNull FloatingActionButton fabDownload, @NonNull FloatingActionButton fabNews,
      @NonNull LinearLayout layoutList, @NonNull LinearLayout layoutSend,
      @NonNull LinearLayout layoutWebView, @NonNull LinearLayout linearLayoutOld,
      @NonNull ListView list, @NonNull RelativeLayout listChat,
      @NonNull CoordinatorLayout mainContent, @NonNull EditText message, @NonNull ImageView send,
      @NonNull WebView webViewTags) {
    this.rootView = rootView;
    this.container = container;
    this.download = download;
    this.expandedImage = expandedImage;
    this.fabDownload = fabDownload;
    this.fabNews = fabNews;
    this.layoutList = layoutList;
    this.layoutSend = layoutSend;
    this.layoutWebView = layoutWebView;
    this.linearLayoutOld = linearLayoutOld;
    this.list = list;
    this.listChat = listChat;
    this.mainContent = mainContent;
    this.message = message;
    this.send = send;
    this.webViewTags = webViewTags;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForumBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build the root's layout params from, so the
    // root comes back without params from its XML and the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added afterwards
    // with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_forum, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForumBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a FrameLayout fails with
    // ClassCastException before a missing ID could be reported.
    FrameLayout container = (FrameLayout) rootView;
    int id;
    missingId: {
      id = R.id.download;
      Button download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      id = R.id.expanded_image;
      ImageView expandedImage = ViewBindings.findChildViewById(rootView, id);
      if (expandedImage == null) {
        break missingId;
      }

      id = R.id.fab_download;
      FloatingActionButton fabDownload = ViewBindings.findChildViewById(rootView, id);
      if (fabDownload == null) {
        break missingId;
      }

      id = R.id.fab_news;
      FloatingActionButton fabNews = ViewBindings.findChildViewById(rootView, id);
      if (fabNews == null) {
        break missingId;
      }

      id = R.id.layout_list;
      LinearLayout layoutList = ViewBindings.findChildViewById(rootView, id);
      if (layoutList == null) {
        break missingId;
      }

      id = R.id.layout_send;
      LinearLayout layoutSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutSend == null) {
        break missingId;
      }

      id = R.id.layoutWebView;
      LinearLayout layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }

      id = R.id.linearLayoutOld;
      LinearLayout linearLayoutOld = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutOld == null) {
        break missingId;
      }

      // This lookup uses the platform ID android.R.id.list rather than an app ID, so the list in
      // the layout has to carry that framework ID to be found.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.list_chat;
      RelativeLayout listChat = ViewBindings.findChildViewById(rootView, id);
      if (listChat == null) {
        break missingId;
      }

      id = R.id.main_content;
      CoordinatorLayout mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.send;
      ImageView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.webViewTags;
      WebView webViewTags = ViewBindings.findChildViewById(rootView, id);
      if (webViewTags == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; rootView is cast again here, giving the
      // same object already held in container.
      return new ActivityForumBinding((FrameLayout) rootView, container, download, expandedImage,
          fabDownload, fabNews, layoutList, layoutSend, layoutWebView, linearLayoutOld, list,
          listChat, mainContent, message, send, webViewTags);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message;
    // callers that want to handle a missing view must catch NullPointerException, since that is
    // the type thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

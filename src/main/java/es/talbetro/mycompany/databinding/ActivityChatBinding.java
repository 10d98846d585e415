/*
 * Binds a layout with a FrameLayout root that also fills the container field. inflate builds the
 * tree and forwards it to bind. bind resolves eleven children in a fixed order, mixing app ids
 * with the framework's android.R.id.list, and constructs the binding once all are present. A
 * missing view ends the labeled block and triggers a NullPointerException with that view's
 * resource name.
 */
package es.talbetro.mycompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.talbetro.mycompany.R;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView audio;

  @NonNull
  public final LinearLayout chatLocked;

  @NonNull
  public final Chronometer chrono;

  /**
   * Refers to the same object as rootView. bind assigns it by casting the root instead of by a
   * lookup.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView expandedImage;

  @NonNull
  public final LinearLayout layoutList;

  @NonNull
  public final LinearLayout layoutSend;

  @NonNull
  public final ListView list;

  @NonNull
  public final RelativeLayout listChat;

  @NonNull
  public final EditText message;

  @NonNull
  public final ImageView send;

  @NonNull
  public final TextView textForum;

  private ActivityChatBinding(@NonNull FrameLayout rootView, @NonNull ImageView audio,
      @NonNull LinearLayout chatLocked, @NonNull Chronometer chrono, @NonNull FrameLayout container,
      @NonNull ImageView expandedImage, @NonNull LinearLayout layoutList,
      @NonNull LinearLayout layoutSend, @NonNull ListView list, @NonNull RelativeLayout listChat,
      @NonNull EditText message, @NonNull ImageView send, @NonNull TextView textForum) {
    this.rootView = rootView;
    this.audio = audio;
    this.chatLocked = chatLocked;
    this.chrono = chrono;
    this.container = container;
    this.expandedImage = expandedImage;
    this.layoutList = layoutList;
    this.layoutSend = layoutSend;
    this.list = list;
    this.listChat = listChat;
    this.message = message;
    this.send = send;
    this.textForum = textForum;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the FrameLayout root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run from audio to textForum and stop at the first null, so later views are not looked
    // up once one is missing.
    missingId: {
      id = R.id.audio;
      ImageView audio = ViewBindings.findChildViewById(rootView, id);
      if (audio == null) {
        break missingId;
      }

      id = R.id.chat_locked;
      LinearLayout chatLocked = ViewBindings.findChildViewById(rootView, id);
      if (chatLocked == null) {
        break missingId;
      }

      id = R.id.chrono;
      Chronometer chrono = ViewBindings.findChildViewById(rootView, id);
      if (chrono == null) {
        break missingId;
      }

      // No id check is done for container, because ViewBindings.findChildViewById searches only
      // the root's descendants. The root view is cast directly instead, and this line throws
      // ClassCastException if it is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.expanded_image;
      ImageView expandedImage = ViewBindings.findChildViewById(rootView, id);
      if (expandedImage == null) {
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

      // This id comes from the Android framework, not the app's R class, so a missing list is
      // reported as "android:id/list".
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

      id = R.id.text_forum;
      TextView textForum = ViewBindings.findChildViewById(rootView, id);
      if (textForum == null) {
        break missingId;
      }

      // The root is cast twice, once above for container and again here for rootView. Both refer
      // to the same FrameLayout instance.
      return new ActivityChatBinding((FrameLayout) rootView, audio, chatLocked, chrono, container,
          expandedImage, layoutList, layoutSend, list, listChat, message, send, textForum);
    }
    // getResourceName resolves the id stored by the last assignment before the break. For example,
    // id is R.id.send if every view up to message was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

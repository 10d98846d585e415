/*
 * Helpers that tests use to read and press what a screen shows under Robolectric. dialog picks the
 * newest showing dialog that belongs to the given activity. message and click build on it to read
 * that dialog's text or press one of its buttons, and ok is click with the positive button. row
 * creates and binds a holder for one adapter position without any layout pass, and text reads a
 * TextView found by its id.
 */
package es.meldatra.geogestion.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Reading and clicking what the task and form screens show: their dialogs (platform or AppCompat) and list rows. */
public final class Screens {
    private Screens() {
    }

    /**
     * The newest dialog that the screen shows, progress dialogs aside, or null. Dialogs of other
     * screens (such as a late answer to an earlier test's screen) do not count, nor does Google's
     * own dialog that the host has no Play services, which a screen using them may show at any time.
     */
    public static Dialog dialog(Activity screen) {
        // Gathers the dialogs held by Play services DialogFragments, recognised by their class's
        // package, so the loop below can skip them.
        List<Dialog> google = new ArrayList<>();
        if (screen instanceof FragmentActivity)
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && f.getClass().getName().startsWith("com.google.android.gms.")) google.add(((DialogFragment) f).getDialog());
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the end of the list, so the newest one that qualifies is
        // returned first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // A dialog that was shown but since dismissed fails isShowing and is passed over.
            if (d.isShowing() && !(d instanceof ProgressDialog) && owner == screen && !google.contains(d)) return d;
        }
        return null;
    }

    /** The message of the newest dialog that the screen shows, or null. */
    public static String message(Activity screen) {
        Dialog d = dialog(screen);
        // With no dialog, or a dialog lacking the platform message view, the result is null rather
        // than an exception.
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the newest dialog. */
    public static void click(Activity screen, int which) {
        Dialog d = dialog(screen);
        // The AppCompat and platform AlertDialog are separate classes, each with its own
        // getButton. Any other dialog type fails the cast, and when no dialog is found the call on
        // null throws.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        // Runs the main looper so that the button's listener, and anything it posts, has finished
        // before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void ok(Activity screen) {
        click(screen, DialogInterface.BUTTON_POSITIVE);
    }

    /** Row i of a RecyclerView as its adapter binds it. */
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a fresh holder for the row's view type and binds position i into it. The
        // returned view is not attached to the list, so it reflects the adapter's current data
        // even before any layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    public static String text(View root, int id) {
        // Throws when the id is missing or names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

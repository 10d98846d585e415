/*
 * Dialog that asks for a free-text comment when a task is closed. The host activity must implement
 * CommentCloseTaskListener, which is captured in onAttach. Ok hands the typed text and the
 * "satisfied" argument to that listener. Callers must set arguments with a satisfied boolean
 * before the dialog is shown.
 */
package es.meldatra.geogestion.tasks;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.talbetro.mycompany.R;

public class CommentCloseTaskFragment extends DialogFragment {

    private CommentCloseTaskListener listener ;

    public static final String TAG = "CommentCloseTaskFragment";
    public interface CommentCloseTaskListener {
        public void sendComment (String comment,boolean satisfy);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        EditText comment;
        // getArguments() must be non-null or this call fails; a missing satisfied key yields
        // false.
        boolean satisfy = getArguments().getBoolean("satisfied");
        View viewInflated = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment_close_task, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        comment = (EditText) viewInflated.findViewById(R.id.comment);

        builder.setView(viewInflated);
        // Cancel only dismisses the dialog; the listener is not called.
        builder.setTitle(R.string.enter_a_comment).setNegativeButton("Cancel", (dialog, which) -> {

                })
                .setPositiveButton("Ok", (dialog, which) -> {
                    listener.sendComment(comment.getText().toString(),satisfy);
                });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with the context's string, so the error names the host
            // that lacks the interface.
            listener = (CommentCloseTaskListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + "Must implements methods");
        }
    }

}

/*
 * Title and message travel in the fragment arguments, which survive re-creation, while the
 * listener is a plain field. onCreateDialog reads the arguments back and wires both buttons to the
 * listener, and each button checks that a listener is there.
 */
package es.meldatra.geogestion.utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import es.talbetro.mycompany.R;

/**
 * Dialog with a title, a message and accept/cancel buttons, reporting the choice to its listener.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private String mTitle;
    private String mMessage;
    private MessageDialogListener mListener;

    public static MessageDialogFragment newInstance(String title, String message, MessageDialogListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        // Not put in the arguments, because a listener is not a bundle value; the fallback in
        // onCreateDialog covers re-creation.
        fragment.mListener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After a re-creation the listener is gone; the host screen takes its place.
        if (mListener == null && getActivity() instanceof MessageDialogListener) {
            mListener = (MessageDialogListener) getActivity();
        }
        // The arguments are read here rather than in newInstance, so a re-created fragment shows
        // the same title and message.
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
            mMessage = getArguments().getString("message");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // AlertDialog dismisses itself after either button, so the listener does not need to close
        // it. A null title or message just leaves that part empty.
        builder.setTitle(mTitle).setMessage(mMessage)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    if (mListener != null) mListener.onDialogPositiveClick(MessageDialogFragment.this);
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    if (mListener != null) mListener.onDialogNegativeClick(MessageDialogFragment.this);
                });
        return builder.create();
    }
}

/*
 * Builds a one-button alert for the host activity. newInstance stores the title and message
 * resource ids in the fragment's arguments, and onCreateDialog reads them back, so they also
 * survive re-creation of the fragment. The button's handler casts the host to MainActivity, so it
 * may be shown only from that activity.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Alert with the given title and message. Its positive button calls MainActivity.doPositiveClick.
 */
public class MyAlertDialogFragment extends DialogFragment {

    /**
     * Both ints are string resource ids, later passed to setTitle(int) and setMessage(int).
     */
    public static MyAlertDialogFragment newInstance(int title, int message) {
        MyAlertDialogFragment frag = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // Throws ClassCastException if the host activity is not MainActivity.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((MainActivity) getActivity()).doPositiveClick();
                    }
                })
                .create();
    }
}

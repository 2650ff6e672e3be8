/*
 * A DialogFragment whose AlertDialog shows a horizontal progress bar for a batch download. The
 * owner sets a cancel listener and feeds percents through updateNumberPb.
 */
package com.jieli.stream.dv.camaster.newui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.jieli.stream.dv.camaster.R;

/**
 * The batch download's progress, with a cancel button.
 */
public class NewDownloadDialog extends DialogFragment {
    /**
     * Held only in this field, so a fragment the system recreates has no listener until it is set
     * again.
     */
    private OnNewDownloadDialog onNewDownloadDialog;
    private ProgressBar numberPb;

    public interface OnNewDownloadDialog {
        void onCancelDialog();
    }

    public void setOnNewDownloadDialog(OnNewDownloadDialog listener) {
        onNewDownloadDialog = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created with the dialog, so percents sent before onCreateDialog are dropped. A
        // ProgressBar's default maximum of 100 fits the 0 to 100 percents.
        numberPb = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        numberPb.setId(android.R.id.progress);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloading)
                .setView(numberPb)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog closes itself after the button click either way; the
                        // listener is told only when one is set.
                        if (onNewDownloadDialog != null) {
                            onNewDownloadDialog.onCancelDialog();
                        }
                    }
                })
                .create();
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void updateNumberPb(int percent) {
        if (numberPb != null) {
            numberPb.setProgress(percent);
        }
    }
}

package com.daltetec.com.xichuangzhu.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Small message dialogs.
 */
public class DialogFactory {

    /** Shows the message with one "确定" button that closes it, and returns the dialog. */
    public static Dialog hintDialog(Context context, String message) {
        return hintDialog(context, message, null);
    }

    /** As above; "确定" also runs listener. */
    public static Dialog hintDialog(Context context, String message, final View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                })
                .create();
        try {
            dialog.show();
        } catch (Exception e) {
            // The screen is already gone.
            L.e("hintDialog: " + e.getMessage());
        }
        return dialog;
    }
}

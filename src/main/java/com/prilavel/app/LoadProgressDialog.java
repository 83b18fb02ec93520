package com.prilavel.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that shows the given message.
 */
public class LoadProgressDialog extends ProgressDialog {
    public LoadProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }
}

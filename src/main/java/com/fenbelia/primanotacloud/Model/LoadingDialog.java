/*
 * Shows a non-cancelable dialog built from the progress layout until dismissDialog closes it.
 * startLoading must run first, because the dialog field is null until then. Each call replaces
 * that field, so only the latest dialog can be dismissed.
 */
package com.fenbelia.primanotacloud.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.fenbelia.primanotacloud.R;

public class LoadingDialog {

    private final Context context;
    private final LayoutInflater inflater;
    private AlertDialog dialog;

    public LoadingDialog(Context context) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    public void startLoading() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(inflater.inflate(R.layout.progress, null));
        dialogBuilder.setCancelable(false);

        dialog = dialogBuilder.create();
        dialog.show();
    }

    public void dismissDialog(){
        dialog.dismiss();
    }
}

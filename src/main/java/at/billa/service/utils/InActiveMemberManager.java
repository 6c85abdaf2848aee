/*
 * Builds a three-button alert dialog for an inactive club account. One button opens a web page for
 * an activation code, one opens the phone dialer with a service number filled in, and one only
 * closes the dialog. The context passed at construction builds the dialog and also starts the
 * browser and dialer activities.
 */
package at.billa.service.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import bg.billa.app.R;

/**
 * InActiveMemberManager
 *
 * This class builds a {@link Dialog} for a club account that is set to inactive.
 */

public class InActiveMemberManager {

    /**
     * Held for the dialog's lifetime, because the button handlers start activities through it
     * after the dialog is shown.
     */
    private Context context;

    public InActiveMemberManager(Context context) {
        this.context = context;
    }

    public Dialog getInactivDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.inactive_member_dialog_title);
        builder.setMessage(R.string.inactive_member_dialog_message);

        builder.setNeutralButton(R.string.inactive_member_dialog_getcode,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Each handler starts its activity before dismissing, so an exception
                        // thrown by startActivity skips the dismiss.
                        startBrowser();
                        dialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(R.string.inactive_member_dialog_callservice,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        callService();
                        dialog.dismiss();
                    }
                }
        );
        // The positive button serves as cancel here and only dismisses the dialog.
        builder.setPositiveButton(R.string.inactive_member_dialog_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new UIUtils.OnShowListener(dialog, null));
        return dialog;
    }

    private void callService() {

        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the number, and the user still places the call, so no call
        // permission is involved.
        phoneIntent.setData(Uri.parse("tel:0000000000"));
        context.startActivity(phoneIntent);
    }

    private void startBrowser() {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
        browseIntent
                .setData(Uri
                        .parse("https://www.retailer.example/club/activation-code"));
        context.startActivity(browseIntent);
    }
}

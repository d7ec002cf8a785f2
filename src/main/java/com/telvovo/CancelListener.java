/*
 * Dismisses the dialog it is attached to and resets BussinesListActivity.pendingAction to 0,
 * unlike the add (1) and delete (2) paths.
 */
package com.telvovo;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            BussinesListActivity.pendingAction = 0;
            dialogInterface.dismiss();
        }
}

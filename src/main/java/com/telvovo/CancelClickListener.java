/*
 * Negative-button handler that resets MerchantListActivity.pendingAction to 0 and dismisses the
 * dialog.
 */
package com.telvovo;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		MerchantListActivity.pendingAction = 0;
		dialog.dismiss();
	}

}

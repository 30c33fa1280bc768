package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.welbebex.android.qbook.views.ItemDetailDailog;

/**
 * The dialogs of the drawer's info panel.
 */
public class InfoDialogLayoutBuilder {

	/**
	 * The tutorial: the image pager of ItemDetailDailog.
	 */
	public static void showTutorial(Activity activity) {
		new ItemDetailDailog().show(((FragmentActivity) activity).getSupportFragmentManager(), "tutorial");
	}

	public static void showCreditsDialog(Activity activity, String credits) {
		new AlertDialog.Builder(activity)
				.setMessage(credits)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

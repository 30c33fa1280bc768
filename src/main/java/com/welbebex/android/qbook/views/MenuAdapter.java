/*
 * Base ArrayAdapter for drawer menus, keeping the construction context for subclasses to use.
 */
package com.welbebex.android.qbook.views;

import android.content.Context;
import android.widget.ArrayAdapter;

public class MenuAdapter extends ArrayAdapter<String> {
	
	protected Context context;
	
	public MenuAdapter(Context context, int resource) {
		super(context, resource);
		this.context = context;
	}
}

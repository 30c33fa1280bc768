/*
 * Adapter for the info drawer layout: it reports a fixed six rows and hands back the recycled view
 * the list supplies instead of inflating new ones.
 */
package com.welbebex.android.qbook.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.kiwadigital.android.qbook.R;

public class InfoMenuAdapter extends MenuAdapter implements View.OnClickListener {

	Context context;
	public InfoMenuAdapter(Context context) {
		super(context, R.layout.drawer_info_layout);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return convertView;
		
	}
	
	@Override
	public int getCount() {
		// Fixed count, independent of any items added through the ArrayAdapter base.
		return 6;
	}
	
	@Override
	public void onClick(View v) {
			
		
	}
	
	private void sendBroadcastMessage(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}

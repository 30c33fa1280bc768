/*
 * Shows a frameless dialog holding a four-page image pager with a dot indicator and a close
 * button. onCreate sets the style, and onCreateView inflates the layout and sizes the window to a
 * fixed size given in density-independent pixels. It then wires the pager to the indicator and the
 * close button to dismiss, and onActivityCreated keeps the pager in a field. Each page is a
 * fragment built for its position by ImageDetailFragment.
 */
package com.welbebex.android.qbook.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;
import com.viewpagerindicator.CirclePageIndicator;

public class ItemDetailDailog extends DialogFragment {

	private ViewPager viewPager;
	private View view;

	public ItemDetailDailog() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate, before the dialog is created, for it to take
		// effect.
		setStyle(DialogFragment.STYLE_NO_FRAME,
				R.style.colorPickerStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.info_tutorial, container);
		
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		WindowManager.LayoutParams wmlp = this.getDialog().getWindow().getAttributes();
		
		// applyDimension multiplies by the screen density and the cast drops the fraction, so at
		// density 1.5 the width is 1162 pixels (1162.5 truncated) and the height is 853 (853.5).
		wmlp.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 775, metrics);
		wmlp.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 569, metrics);
		this.getDialog().getWindow().setAttributes(wmlp);

		ViewPager viewPage = (ViewPager) view.findViewById(R.id.viewPager);
		// Pages are child fragments of this dialog, so they belong to its own fragment manager.
		ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager());
		viewPage.setAdapter(adapter);
		
		CirclePageIndicator titleIndicator = (CirclePageIndicator) view
				.findViewById(R.id.titles);
		titleIndicator.setViewPager(viewPage);
		
		ImageView dialogButton = (ImageView) view.findViewById(R.id.btnClose);
		dialogButton.bringToFront();
		final ItemDetailDailog dailog = this;
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
	}

	public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
	
		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
			// Fixed at four pages; getItem is asked for positions 0 to 3.
			mSize = 4;
		}
	
		@Override
		public int getCount() {
			return mSize;
		}
	
		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(position);
		}
	}

}

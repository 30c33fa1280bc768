/*
 * Builds one tutorial page. newInstance stores the position in the fragment's arguments, and
 * onCreateView reads it back to pick an image from a fixed table, scaled to fit the page.
 */
package com.welbebex.android.qbook.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;

/**
 * One page of the tutorial pager in ItemDetailDailog: shows the tutorial image at its position.
 */
public class ImageDetailFragment extends Fragment {

	private static final String POSITION = "position";
	private static final int[] IMAGES = new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2,
			R.drawable.tutorial_3, R.drawable.tutorial_4 };

	public static ImageDetailFragment newInstance(int position) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		// Kept in the arguments bundle so the position survives when the system recreates the
		// fragment.
		args.putInt(POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Only positions 0 to 3 exist; any other value throws ArrayIndexOutOfBoundsException.
		imageView.setImageResource(IMAGES[getArguments().getInt(POSITION)]);
		return imageView;
	}
}

package com.welbebex.android.qbook.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.activities.QbookMainActivity;

public class EndPageFragment extends Fragment {

	/**
	 * Set by newInstance and kept in the arguments Bundle, so a recreated fragment gets it back in
	 * onCreateView. Every button size below is multiplied by it.
	 */
	private double scaleFactor;
	
 // Static inner create factory so that arguments
 // that are required to create the object are specified
	public static EndPageFragment newInstance(double scaleFactor) {
		EndPageFragment f = new EndPageFragment();
		Bundle args = new Bundle();
		args.putDouble("scaleFactor", scaleFactor);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		
		Button btnKiwaLink = null;
		
		scaleFactor = getArguments().getDouble("scaleFactor");
		
		boolean useChapterInsteadOfLanguage = QBookApplication.getConfigManager().useChapterInsteadOfLanguage();
		
		boolean isPortrait = false;

		// Any orientation other than portrait, including undefined, gets the landscape layout.
		int screenOrientation = getResources().getConfiguration().orientation;
		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}

		// Choose the endpage to use with the correct dimensions
		if (isPortrait) {
			// This view is returned unchanged when useChapterInsteadOfLanguage is true. Otherwise
			// the branch below inflates a fresh copy of the same layout.
			view = inflater.inflate(R.layout.endpage_portrait_layout,
					container, false);
		} else {
			view = inflater.inflate(R.layout.endpage_landscape_layout,
					container, false);
		}

		// Choose the endpage to use basically asking if the endpage will be
		// displayed or not

		if (!useChapterInsteadOfLanguage) {

			// When useChapterInsteadOfLanguage is true, no button is sized or wired here, and
			// onActivityCreated calls getLanguages instead.
			if (isPortrait) {
				// Portrait layout: a single Play Store button
				view = inflater.inflate(R.layout.endpage_portrait_layout,
						container, false);
				ImageButton btnPlayStore = (ImageButton) view.findViewById(R.id.btnPlayStore);
				// The cast requires the button's parent to be a RelativeLayout. Params change in
				// place before the first layout pass. At scale 0.5 the int cast truncates to 269
				// by 86, with a 325 top margin.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlayStore.getLayoutParams();
				// Scale the width and height
				params.width = (int) (539f * scaleFactor);
				params.height = (int) (173f * scaleFactor);
				params.topMargin = (int) (650f * scaleFactor);

				// Opens the first store item, as the landscape layout's first button does
				final String[] playStoreItems = QBookApplication.getConfigManager().playStoreItems(); 
				btnPlayStore.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (playStoreItems.length > 0) {
							try {   // first try the 'market://' form of the url
								String marketURL = playStoreItems[0].replace("http://play.google.com/store/apps/", "market://").replace("http://play.google.com/store/", "market://");
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(marketURL)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(playStoreItems[0])));
							}
						}
					}
				});

			} else {

				// Landscape layout, with up to three Play Store buttons
				int margin = 48;    
				// These are design pixels scaled like the buttons, so at scale 2 the gap is 96 and
				// the top margin 330.
				int topMargin = 165;
				
				view = inflater.inflate(R.layout.endpage_landscape_layout,
						container, false);
				final ImageButton btnPlayStore = (ImageButton) view.findViewById(R.id.btnPlayStore);
				ImageButton btnPlayStore2 = (ImageButton) view.findViewById(R.id.btnPlayStore2);
				ImageButton btnPlayStore3 = (ImageButton) view.findViewById(R.id.btnPlayStore3);

				// Only looked up in landscape, so in portrait this link gets no listener.
				btnKiwaLink = (Button) view.findViewById(R.id.btnKiwaLink);
				
				// Scale the heights and widths

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnPlayStore.getLayoutParams();
				// Scale the width and height
				params.width = (int) (300f * scaleFactor);
				params.height = (int) (351f * scaleFactor);
				params.topMargin = (int) (topMargin * scaleFactor);

				// Set up the onClick listeners for the Google Play Links,
				// which open up the appropriate app store 
				
				final String[] playStoreItems = QBookApplication.getConfigManager().playStoreItems(); 
				btnPlayStore.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Intent to view Google Play app when this button is clicked
						if (playStoreItems.length > 0) {
							try {   // first try the 'market://' form of the url
								String marketURL = playStoreItems[0].replace("http://play.google.com/store/apps/", "market://").replace("http://play.google.com/store/", "market://");
								startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(marketURL)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse(playStoreItems[0])));
							}
						}
					}
				});
				// Show and connect the second and third buttons if the layout has
				// them to show
				
				if (btnPlayStore2 != null) {
					params = (RelativeLayout.LayoutParams) btnPlayStore2.getLayoutParams();
					// Scale the width and height
					params.width = (int) (300f * scaleFactor);
					params.height = (int) (351f * scaleFactor);
					params.topMargin = (int) (topMargin * scaleFactor);
					// Only the middle button gets side margins, which space the three apart.
					params.leftMargin = (int) (margin * scaleFactor);
					params.rightMargin = (int) (margin * scaleFactor);
						
					btnPlayStore2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							if (playStoreItems.length > 1) {
								try {   // first try the 'market://' form of the url
									String marketURL = playStoreItems[1].replace("http://play.google.com/store/apps/", "market://").replace("http://play.google.com/store/", "market://");
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(marketURL)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse(playStoreItems[1])));
								}
							}
						}
					});
				}
				if (btnPlayStore3 != null) {
					params = (RelativeLayout.LayoutParams) btnPlayStore3.getLayoutParams();
					// Scale the width and height
					params.width = (int) (300f * scaleFactor);
					params.height = (int) (351f * scaleFactor);
					params.topMargin = (int) (topMargin * scaleFactor);
					

					btnPlayStore3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (playStoreItems.length > 2) {
								try {   // first try the 'market://' form of the url
									String marketURL = playStoreItems[2].replace("http://play.google.com/store/apps/", "market://").replace("http://play.google.com/store/", "market://");
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(marketURL)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse(playStoreItems[2])));
								}
							}
						}
					});
				}
				
			}
						
			if (btnKiwaLink != null) {
				
				// Define the OnClick listener
				btnKiwaLink.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));
		                getActivity().startActivity(browserIntent);        
		            }
		        });

			}
		}
		return view;
	}

	// Set things up after view has been created
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be a QbookMainActivity, or the cast below throws ClassCastException.
		boolean useChapterInsteadOfLanguage = QBookApplication.getConfigManager().useChapterInsteadOfLanguage();

		if (useChapterInsteadOfLanguage) {
			
			QbookMainActivity activity = (QbookMainActivity) (getActivity());
			activity.getLanguages();
		}
	}
}

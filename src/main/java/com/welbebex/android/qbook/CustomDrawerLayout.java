/*
 * Drawer layout that always measures at exact size and watches touches without consuming them.
 * While the drawer is open, a tap inside the logo's bounds opens the website pop-up, and a tap
 * right of the drawer edge closes the menu. Nothing happens until setDrawerViewWithoutIntercepting
 * and setDrawer have been called; the logo view is optional.
 */
package com.welbebex.android.qbook;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welbebex.android.qbook.activities.Drawer;

public class CustomDrawerLayout extends DrawerLayout {
	private View currentDrawerView;
	private View currentLogoView;
	private Drawer drawer;
	private boolean isClosing = false;
	private boolean isLogoClicked = false;
	private Context context;

	public CustomDrawerLayout(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the given sizes but forces EXACTLY mode, which DrawerLayout requires of the
		// measure specs it gets.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		super.onInterceptTouchEvent(ev);
		if(currentDrawerView != null && drawer != null){
		if(currentLogoView != null && drawer.isDrawerOpen() && ev.getX() > currentLogoView.getX() && ev.getX() < currentLogoView.getX() + currentLogoView.getWidth() &&
			ev.getY() > currentLogoView.getY() && ev.getY() < currentLogoView.getY() + currentLogoView.getHeight() && !isLogoClicked){
			//Open the website pop-up
			drawer.openKiwaWebsite();
		} else {
			float touchX = ev.getX();
			float drawerEdgeX = currentDrawerView.getX();

			// An open submenu widens the drawer, so its edge moves right by 260dp; at a density of
			// 2.0 that is 520 pixels.
			if(!drawer.getActiveSubMenu().equals("")){
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				float subLayoutWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, metrics);
				drawerEdgeX += subLayoutWidth;
			}

			if (touchX>drawerEdgeX && drawer.isDrawerOpen() && !isClosing)
			{
				// The isClosing flag stops repeated taps from toggling the menu again; the Handler
				// clears it after 2000 ms.
				isClosing = true;
				drawer.showHideMenu();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isClosing = false;
					}
				}, 2000);
			}
		}
		}
		// Always false, so child views still receive every touch.
		return false;
	}

	public void setDrawerViewWithoutIntercepting(View view) {
		currentDrawerView = view;
	}

	public void setLogoImageView(View view) {
		currentLogoView = view;
	}

	public void setDrawer(Drawer d) {
		drawer = d;
	}

}

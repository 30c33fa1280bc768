package com.welbebex.android.qbook.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens that carry the drawer (Drawer): the reader and paint mode.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Lists the paint module's sketches as (number, title), the rows of the drawer's list in
	 * paint mode. The reader overrides it with the book's pages.
	 */
	private static final String SKETCH_THUMBS_SQL = "SELECT ea.sort_order, a.identifier FROM extra_modules e, extra_modules_assets ea, assets a WHERE e.type_description = 'paint' AND e.id = ea.extra_module_id AND ea.asset_id = a.id AND a.scale = 1.0 ORDER BY ea.sort_order";

	/**
	 * The main content, moved aside while the drawer is open.
	 */
	protected View mainRoot;

	public Cursor getThumbSQLCursor(SQLiteDatabase db) {
		return db.rawQuery(SKETCH_THUMBS_SQL, new String[] {});
	}

	/**
	 * Called by Drawer once it has closed, with the action that was waiting for it ("" for none).
	 */
	public void drawerDidClose(String action) {
	}

	/**
	 * A sub menu panel opened beside the drawer. The main content stays where the drawer's slide
	 * put it: CustomDrawerLayout adds the panel's width to the content's position itself.
	 */
	public void moveViewOnSubMenuOpen() {
	}

	public void moveViewOnSubMenuClose() {
	}

	/**
	 * The parents' guide. This book ships none, so there is nothing to open.
	 */
	public void OpenPDF() {
	}
}

/*
 * Represents one book page and loads its elements, event triggers and viewports from the book's
 * SQLite database. Each loader runs only while its list is still null, so repeated calls reuse the
 * first result until unloadElements clears the elements. The elements and triggers queries filter
 * by a filter name passed in as language, and the comic configuration switches to a richer query
 * that adds parallax and group order. Group order drives a stepwise reveal: loadElements records
 * the highest group, resetViewGroups hides grouped views, ShowNextGroup reveals the next group,
 * and showAllItems shows everything.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.activities.QbookMainActivity;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractVisibleQBookObject {

    /**
     * Comic query: the left joins keep elements that have no effect row or group row, and ifnull
     * gives them parallax values of 0 and a groupOrder of -1, which the reveal methods treat as
     * ungrouped; e.* comes first so that loadElements can read the element columns by position.
     */
    private static final String ELEMENTS_SQL_STR_COMICS =
            "SELECT e.*, ef.*, f.*, ifnull(ce.[parallaxEnabled], 0) as parallaxEnabled , ifnull(ce.[parallaxIntensity],0) as parallaxIntensity, ifnull(eg.[group_order],-1) as groupOrder FROM elements e, elements_filters ef, filters f left join comics_effects ce on e.id = ce.element_id left join element_group eg on e.[id] = eg.[element_id] and eg.[page_id] = e.page_id " +
                    "WHERE e.page_id = ? AND f.name = ? AND e.id = ef.element_id AND f.id=ef.filter_id " +
                    "ORDER BY z_order DESC, loading_priority DESC";
    /**
     * Non-comic query with the same filter join but no parallax or group columns; the elements
     * table is listed first, so its columns still lead each row.
     */
    private static final String ELEMENTS_SQL_STR =
            "SELECT * FROM elements e, elements_filters ef, filters f " +
                    "WHERE page_id = ? AND f.name = ? AND e.id = ef.element_id AND f.id=ef.filter_id " +
                    " ORDER BY z_order desc, loading_priority desc";
    /**
     * Selects trigger options for every element on the page that carries the given filter name;
     * the page id and filter name are bound in that order.
     */
    private static final String EVENTS_TRIGGERS_SQL_STR =
            "select event_trigger_options.autostart, event_trigger_options.repeat, event_trigger_options.target_identifiers, event_trigger_options.options "+
                    "from event_trigger_options, elements, pages, elements_filters, filters "+
                    "where elements.id = event_trigger_options.element_id  and elements.page_id = pages.id and pages.id = ? AND filters.name = ? AND elements.id = elements_filters.element_id AND filters.id=elements_filters.filter_id ";
    /**
     * Viewports are filtered by page id only, with no filter name, so one viewport list serves
     * every language.
     */
    private static final String VIEWPORTS_SQL_STR = "select id, page_id, identifier, x, y, width, height from viewports where page_id = ?";

    private static final long serialVersionUID = 1001001001010L;
    private Book book;
    private int pageNr;
    /**
     * Highest group order seen across all loads; it is only ever raised, never lowered.
     */
    private int maxGroupOrder = 0;
    /**
     * A value of -1 means no group has been revealed yet; ShowNextGroup first moves it to 0.
     */
    private int currentGroupOrder = -1;

    private List<Element> elements = null;
    private List<EventTriggerOption> eventTriggers = null;
    public List<Viewport> viewPorts = null;
    /**
     * Subset of elements with parallax enabled, rebuilt every time setElements runs.
     */
    private  List<Element> parallaxElements = null;
    private String additionalInfo = "";

    Page(int id, String identifier, Book book, int pageNr, double scaleFactor, double x, double y, double width, double height, String addInfo) {
        super(id, identifier, scaleFactor, x, y, width, height);
        this.book = book;
        this.pageNr = pageNr;
        this.additionalInfo = addInfo;
    }

    public Book getBook() {
        return book;
    }

    public List<EventTriggerOption> getEventTriggers() {
        return this.eventTriggers;
    }

    public int getPageNr() {
        return pageNr;
    }

    public String getAdditionalInfo(){ return  this.additionalInfo; }
    public boolean isVideoPage(){ return this.additionalInfo.equals("video_page"); }

    public List<Element> getElements() {
        return elements;
    }

    /**
     * Stores the list and derives the parallax subset from it; a null list throws in the loop, so
     * callers must pass a non-null list.
     */
    public void setElements(List<Element> elements) {
        this.elements = elements;
        List<Element> parallaxElements = new ArrayList<Element>();
        for (Element e : this.elements ){
            if (e.getIsParallax()) {
                parallaxElements.add(e);
            }
        }
        this.parallaxElements = parallaxElements;
    }

    /**
     * Builds the element list only once, runs the comic or the plain query, and creates an Element
     * per row with its assets loaded; the result goes through setElements so the parallax subset
     * stays in step.
     */
    public void loadElements(SQLiteDatabase db, String language, QbookMainActivity currentActivity) {
        if (this.elements == null) {
            Boolean isComic = com.welbebex.android.qbook.QBookApplication.getConfigManager().isComic();
            Cursor cursor;
            Log.d("Page:", "Load Elements for page number " + this.pageNr + " Page ID : " + this.getId());
            if (isComic){
                cursor =
                        db.rawQuery(ELEMENTS_SQL_STR_COMICS,
                                new String[]{String.valueOf(this.getId()),language});
            } else {
                cursor =
                    db.rawQuery(ELEMENTS_SQL_STR,
                            new String[]{String.valueOf(this.getId()), language});
            }
            ArrayList<Element> elements = new ArrayList<Element>();
            // The first thirteen columns are read by position in the elements table's own order
            // (id, identifier, type, page_id, z_order and so on), so changing that schema or the
            // SELECT order shifts every value.
            while (cursor.moveToNext()) {
                int i = 0;
                int id = cursor.getInt(i++);
                String identifier = cursor.getString(i++);
                int type = cursor.getInt(i++);
                int pageId = cursor.getInt(i++);
                int zOrder = cursor.getInt(i++);
                double x = cursor.getDouble(i++);
                double y = cursor.getDouble(i++);
                double width = cursor.getDouble(i++);
                double height = cursor.getDouble(i++);
                double rotationAngle = cursor.getDouble(i++);
                int loadingPriority = cursor.getInt(i++);
                double scale = cursor.getDouble(i++);
                // Any non-zero stored value counts as hidden.
                boolean hidden = cursor.getInt(i++) == 0 ? false : true;

                int indexColumn = cursor.getColumnIndex("additional_info");
                String addInfo = cursor.getString(indexColumn);

                boolean isParallax = false;
                int pIntensity = 0;
                // Without the comic query, groupOrder stays 0, so every element falls into group
                // 0.
                int groupOrder = 0;
                // get the parent_element_id
                int parentElementID = 0;
                indexColumn = cursor.getColumnIndex("parent_element_id");
                if (indexColumn>0) parentElementID = cursor.getInt(indexColumn);

                if (isComic) {
                    indexColumn = cursor.getColumnIndex("parallaxEnabled");
                    if (indexColumn>0) isParallax = (cursor.getInt(indexColumn) == 1) ? true : false;
                    indexColumn = cursor.getColumnIndex("parallaxIntensity");
                    if (indexColumn>0) pIntensity = cursor.getInt(indexColumn);
                    indexColumn = cursor.getColumnIndex("groupOrder");
                    if (indexColumn>0){
                        groupOrder = cursor.getInt(indexColumn);
                        // Example: rows with group orders -1, 0 and 2 raise maxGroupOrder from 0
                        // to 2.
                        if(groupOrder > maxGroupOrder){
                            maxGroupOrder = groupOrder;
                        }
                    }
                }

                // Only rows whose page_id equals this page's id become elements.
                if (this.getId() == pageId) {
                    if (id == 8934) {
                        Log.i("KIWA_I", "debug here");
                    }
                    Element e = new Element(id, identifier, type, this, zOrder,
                            scaleFactor, x, y, width, height, rotationAngle,
                            loadingPriority, scale, hidden, addInfo, isParallax, pIntensity, groupOrder, parentElementID);
                    // If asset loading fails, the exception is logged and the element is still
                    // added, without its assets.
                    try {
                        e.loadAssets(db);
                        Log.i("KIWA_I", "loadAssets finished: pageid:" + this.getId() + " elementid:" + e.getId());
                    }catch (Exception ex) {
                        Log.i("KIWA_I", "Error loading element assets: " + ex.getMessage());
                    }
                    elements.add(e);
                    // A partial video holder, or a video zone on a page whose additional info is
                    // "video_page", is passed to the activity, but only when an activity was
                    // given.
                    if ((e.getType() == Element.TYPE_PARTIAL_VIDEO_HOLDER || (e.getType() == Element.TYPE_VIDEO_ZONE && this.isVideoPage())) && currentActivity != null)
                    {
                        currentActivity.setFloatVideoElement(e);
                    }
                }
            }
            cursor.close();
            // Setting the list through setElements, not the field, also computes the parallax
            // list.
            this.setElements(elements);
        }
    }

    /**
     * Loads trigger options once; autostart and repeat are true only when stored as exactly 1, and
     * rows with null options are dropped.
     */
    public void loadEventTriggers(SQLiteDatabase db, String language, QbookMainActivity currentActivity) {
        if (this.eventTriggers == null) {
            Cursor cursor;
            cursor = db.rawQuery(EVENTS_TRIGGERS_SQL_STR, new String[]{String.valueOf(this.getId()), language});

            ArrayList<EventTriggerOption> triggers = new ArrayList<EventTriggerOption>();
            while (cursor.moveToNext()) {
                int indexColumn = cursor.getColumnIndex("autostart");
                Boolean autoStart = cursor.getInt(indexColumn) == 1 ;

                indexColumn = cursor.getColumnIndex("repeat");
                Boolean repeat = cursor.getInt(indexColumn) == 1;

                indexColumn = cursor.getColumnIndex("target_identifiers");
                String target_identifier  = cursor.getString(indexColumn);

                indexColumn = cursor.getColumnIndex("options");
                String options  = cursor.getString(indexColumn);
                if (options != null) {
                    EventTriggerOption trigger = new EventTriggerOption(autoStart, repeat, target_identifier,  options);
                    triggers.add(trigger);
                }
            }
            cursor.close();
            this.eventTriggers = triggers;
        }
    }

    /**
     * Loads viewports once, reading columns by name; each viewport takes this page's scale factor.
     */
    public void loadViewPorts(SQLiteDatabase db, String language, QbookMainActivity currentActivity) {
        if (this.viewPorts == null) {
            Cursor cursor;
            cursor = db.rawQuery(VIEWPORTS_SQL_STR, new String[]{String.valueOf(this.getId())});

            ArrayList<Viewport> viewports = new ArrayList<Viewport>();
            int indexColumn;
            while (cursor.moveToNext()) {
                indexColumn = cursor.getColumnIndex("id");
                int id = cursor.getInt(indexColumn);
                indexColumn = cursor.getColumnIndex("identifier");
                String identifier = cursor.getString(indexColumn);
                indexColumn = cursor.getColumnIndex("x");
                double x = cursor.getDouble(indexColumn);
                indexColumn = cursor.getColumnIndex("y");
                double y = cursor.getDouble(indexColumn);
                indexColumn = cursor.getColumnIndex("width");
                double width = cursor.getDouble(indexColumn);
                indexColumn = cursor.getColumnIndex("height");
                double height = cursor.getDouble(indexColumn);

                Viewport v = new Viewport(id, identifier, getScaleFactor(), x, y, width, height);
                viewports.add(v);
            }
            cursor.close();
            this.viewPorts = viewports;
        }
    }

    /**
     * Builds a copy with a new Book made from the original's getters and the same page geometry;
     * the copy's elements, triggers and viewports start null, so they must be loaded again.
     */
    public Page createPageCopyForPaint(){
        Book book = this.getBook();
        Book cloneBook = new Book(book.getBookPath(),book.getId(),book.getTitle(),book.getDescription(),book.getBaseHeight(),book.getBaseWidth(),book.getVersion(),book.getVersionName());
        return new Page(this.id, this.identifier, cloneBook, this.pageNr,this.scaleFactor, this.x, this.y, this.width, this.height, this.additionalInfo);
    }

    /**
     * Clearing elements makes the next loadElements query again; the triggers, viewports, parallax
     * list and group counters are kept.
     */
    public void unloadElements() {
        this.elements = null;
    }

    /**
     * Reveals one group per call and shows the right arrow once the last group is visible. Example
     * with maxGroupOrder 2: the calls reveal groups 0, 1 and 2, and the third call also shows the
     * arrow. Any later call, or a call with no elements loaded, only shows the arrow.
     */
    public void ShowNextGroup(){
        Log.d("Debug", "ShowNextGroup");
        QbookMainActivity context = (QbookMainActivity) com.welbebex.android.qbook.QBookApplication.getCurrentActivity();
        if(currentGroupOrder < maxGroupOrder && this.elements !=null) {
            currentGroupOrder++;
            for (Element e : elements) {
                if (e.getGroupOrder() == currentGroupOrder) {
                    if(e.getView() != null) {
                        e.getView().setVisibility(View.VISIBLE);
                    }
                }
            }
            if (currentGroupOrder == maxGroupOrder && context != null){
                context.showRightArrow();
            }
        } else {
            if (context != null) {
                context.showRightArrow();
            }
        }
    }

    /**
     * Hides the views of every element with a group order of 0 or higher and restarts the
     * sequence, so the next ShowNextGroup reveals group 0 again.
     */
    public void resetViewGroups(){
        Log.d("Debug", "resetViewGroups");
        currentGroupOrder = -1;
        if (this.elements !=null) {
            for (Element e : elements) {
                if (e.getGroupOrder() > -1) {
                    if (e.getView() != null) {
                        e.getView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Setting the counter to the maximum makes any later ShowNextGroup only show the right arrow.
     */
    public void showAllItems(){
        Log.d("Debug", "showAllItems");
        currentGroupOrder = maxGroupOrder;
        if (this.elements !=null) {
            for (Element e : elements) {
                if (e.getView() != null) {
                    e.getView().setVisibility(View.VISIBLE);
                }
            }
        }
    }

}

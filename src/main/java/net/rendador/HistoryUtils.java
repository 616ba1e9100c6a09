package net.rendador;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's history and searches, through the browser's content provider.
 */
public class HistoryUtils
{
    private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
    private static final Uri SEARCHES = Uri.parse("content://browser/searches");
    // Rows of the bookmarks table that are history, not bookmarks.
    private static final String HISTORY = "bookmark = ?";
    /**
     * Bound to the ? in HISTORY; "0" picks the rows that are not bookmarks, so clearing history
     * leaves saved bookmarks alone.
     */
    private static final String[] NOT_BOOKMARK = {"0"};

    /**
     * Null when the browser's provider can't be read.
     */
    public static List<BrowserHistoryItem> getBrowserHistory(Context context)
    {
        // The column order here fixes the indexes read below: 0 is the title, 1 is the url.
        Cursor cursor = query(context, BOOKMARKS, new String[]{"title", "url"}, HISTORY, NOT_BOOKMARK);
        if (cursor == null)
        {
            // Null, not an empty list, so callers can tell a refused provider from an empty
            // history.
            return null;
        }
        List<BrowserHistoryItem> items = new ArrayList<BrowserHistoryItem>();
        while (cursor.moveToNext())
        {
            items.add(new BrowserHistoryItem(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return items;
    }

    public static List<SearchHistoryItem> getSearchHistory(Context context)
    {
        // No selection, so every search row is read.
        Cursor cursor = query(context, SEARCHES, new String[]{"search"}, null, null);
        if (cursor == null)
        {
            return null;
        }
        List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
        while (cursor.moveToNext())
        {
            items.add(new SearchHistoryItem(cursor.getString(0)));
        }
        cursor.close();
        return items;
    }

    public static void clearBrowserHistory(Context context)
    {
        delete(context, BOOKMARKS, HISTORY, NOT_BOOKMARK);
    }

    public static void clearSearchHistory(Context context)
    {
        // A null selection deletes every search row.
        delete(context, SEARCHES, null, null);
    }

    private static Cursor query(Context context, Uri uri, String[] columns, String selection, String[] args)
    {
        try
        {
            // Sorted by date descending, so each list starts with the newest entry. The resolver
            // may also return null, which the getters treat like a refusal.
            return context.getContentResolver().query(uri, columns, selection, args, "date DESC");
        }
        catch (SecurityException e)
        {
            // Only a SecurityException is caught; other failures reach the caller.
            return null;
        }
    }

    private static void delete(Context context, Uri uri, String selection, String[] args)
    {
        try
        {
            context.getContentResolver().delete(uri, selection, args);
        }
        catch (SecurityException e)
        {
            // The provider refuses this app: nothing is deleted.
        }
    }
}

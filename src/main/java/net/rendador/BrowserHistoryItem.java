package net.rendador;

/**
 * One visited page of the browser's history.
 */
public class BrowserHistoryItem
{
    private final String title;
    private final String url;

    public BrowserHistoryItem(String title, String url)
    {
        this.title = title;
        this.url = url;
    }
}

package net.rendador;

/**
 * One search of the browser's search history.
 */
public class SearchHistoryItem
{
    private final String search;

    public SearchHistoryItem(String search)
    {
        this.search = search;
    }
}

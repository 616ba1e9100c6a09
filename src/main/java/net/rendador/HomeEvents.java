package net.rendador;

/**
 * Events that the home screen posts through EventDispatcher.
 */
public class HomeEvents
{
    public static class PageOpenEvent
    {
    }
}

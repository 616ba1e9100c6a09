package net.rendador;

/**
 * Something a screen holds that must be let go when the screen is destroyed.
 */
public interface ResourceReleaser
{
    void release();
}

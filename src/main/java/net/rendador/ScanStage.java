package net.rendador;

/**
 * The stages of a quick scan that its listener hears.
 */
public enum ScanStage
{
    START, VIRUS
}

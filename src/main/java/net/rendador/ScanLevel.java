package net.rendador;

/**
 * Security level, lowest to highest. The result screen's names are the same levels.
 */
public enum ScanLevel
{
    SAFE, JUNK, RISKY, DANGEROUS;

    public static final ScanLevel OPTIMIZABLE = JUNK;
    public static final ScanLevel RISK = RISKY;
    public static final ScanLevel DANGER = DANGEROUS;
}

package net.rendador;

/**
 * What a threat calls for, stored in a ThreatItem as its code.
 */
public enum ThreatAction
{
    RISK(1), VIRUS(2), REMOVE(3);

    private final int code;

    ThreatAction(int code)
    {
        this.code = code;
    }

    public int value()
    {
        return code;
    }
}

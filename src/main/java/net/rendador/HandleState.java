package net.rendador;

/**
 * How a found threat was handled, stored in a ThreatItem as its code.
 */
public enum HandleState
{
    NONE(0), IGNORED(1), UNINSTALLED(2);

    private final int code;

    HandleState(int code)
    {
        this.code = code;
    }

    public int value()
    {
        return code;
    }
}

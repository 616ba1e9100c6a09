package net.rendador;

/**
 * A threat that the virus engine found and that is still on the device.
 */
public class RiskRecord
{
    private final ThreatItem item;

    public RiskRecord(ThreatItem item)
    {
        this.item = item;
    }
}

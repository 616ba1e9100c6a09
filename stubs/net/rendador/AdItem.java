package net.rendador;

/**
 * Stand-in for the ad SDK's ad item: names the slot that was asked for; no ad is ever loaded.
 */
public class AdItem
{
    public final String slot;

    public AdItem(String slot)
    {
        this.slot = slot;
    }
}

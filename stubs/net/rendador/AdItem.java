package net.rendador;

/**
 * Stand-in for the ad SDK's ad item: no ad is ever loaded, so it carries nothing.
 */
public class AdItem
{
}

/*
 * Converts a whole Celsius value to Fahrenheit in float, so fractions stay: 37 gives 37 * 9 / 5 +
 * 32 = 98.6.
 */
package net.rendador;

public class TempUtils
{
    public static float toFahrenheit(int celsius)
    {
        return celsius * 9f / 5f + 32f;
    }
}

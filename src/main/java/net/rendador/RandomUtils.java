package net.rendador;

import java.util.Random;

public class RandomUtils
{
    private static final Random random = new Random();

    /**
     * A whole number from min to max, both included.
     */
    public static int randomInRange(int min, int max)
    {
        return min + random.nextInt(max - min + 1);
    }
}

/*
 * Path helpers: exists treats a null path as absent, and delete ignores the result of File.delete.
 */
package net.rendador;

import java.io.File;

public class FileUtils
{
    public static boolean exists(String path)
    {
        return path != null && new File(path).exists();
    }

    public static void delete(String path)
    {
        new File(path).delete();
    }
}

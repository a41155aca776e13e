/*
 * Logging facade whose three e overloads discard their arguments, so calls print nothing.
 */
package com.valbetec.massunfollower.util;

public class MyLog
{
    public static final boolean isLive = true;

    public static void e(String message)
    {
    }

    public static void e(String tag, String message)
    {
    }

    public static void e(int message)
    {
    }
}

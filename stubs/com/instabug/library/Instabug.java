package com.instabug.library;

import android.util.Log;

import com.instabug.library.invocation.InstabugInvocationMode;

import java.util.Locale;

/**
 * Stand-in for the Instabug SDK's static calls (no served Instabug release has them; its chat
 * service cannot be had): there is no chat to open and so no reply to count.
 */
public class Instabug {
    private static Locale locale = Locale.getDefault();

    public static int getUnreadMessagesCount() {
        return 0;
    }

    public static void setLocale(Locale newLocale) {
        locale = newLocale;
    }

    /**
     * Only logs, where the SDK opens the asked-for screen.
     */
    public static void invoke(InstabugInvocationMode mode) {
        Log.i("Instabug", "no help chat service here; asked for " + mode + " in " + locale);
    }
}

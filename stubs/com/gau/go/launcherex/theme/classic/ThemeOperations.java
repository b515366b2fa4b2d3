package com.gau.go.launcherex.theme.classic;

import android.content.Context;

/**
 * Stand-in for the launcher's purchase check: the user has not paid. Only a test's own call to
 * setPremiumUser may change that.
 */
public class ThemeOperations {
    private static boolean sPremiumUser;

    public static boolean isPremiumUser(Context context) {
        return sPremiumUser;
    }

    public static void setPremiumUser(boolean premiumUser) {
        sPremiumUser = premiumUser;
    }
}

package com.miriria.billing;

import android.content.Context;

/**
 * The user's purchases. No billing service is reachable from this build, so every user is
 * unpaid; only a test's own call to setPremiumUnlocked or setAppOfTheDay changes that.
 */
public final class BillingUtils {
    private static boolean premiumUnlocked;
    private static boolean appOfTheDay;

    private BillingUtils() {
    }

    public static boolean isPremiumUnlocked(Context context) {
        return premiumUnlocked;
    }

    /** Premium content stays locked for users who have not bought it. */
    public static boolean isLocked(Context context) {
        return !isPremiumUnlocked(context);
    }

    /** Premium removes the ads. */
    public static boolean isAdFree(Context context) {
        return isPremiumUnlocked(context);
    }

    /** Premium given away through an "app of the day" promotion. */
    public static boolean isAppOfTheDay(Context context) {
        return appOfTheDay;
    }

    /** Asks the store for the user's purchases; with no store the state stays as it is. */
    public static boolean checkPurchase() {
        return premiumUnlocked;
    }

    static void setPremiumUnlocked(boolean unlocked) {
        premiumUnlocked = unlocked;
    }

    static void setAppOfTheDay(boolean given) {
        appOfTheDay = given;
    }
}

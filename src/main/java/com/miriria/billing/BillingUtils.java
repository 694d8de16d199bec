/*
 * Answers every premium question from isPremiumUnlocked, which always returns false here.
 */
package com.miriria.billing;

import android.content.Context;

/**
 * The user's purchases. No billing service is reachable from this build, so every user is
 * unpaid.
 */
public final class BillingUtils {
    private BillingUtils() {
    }

    public static boolean isPremiumUnlocked(Context context) {
        return false;
    }

    /** Premium content stays locked for users who have not bought it. */
    public static boolean isLocked(Context context) {
        // isLocked and isAdFree both derive from isPremiumUnlocked, so changing it flips both; as
        // it stands, content is always locked and never ad-free.
        return !isPremiumUnlocked(context);
    }

    /** Premium removes the ads. */
    public static boolean isAdFree(Context context) {
        return isPremiumUnlocked(context);
    }

    /** Premium given away through an "app of the day" promotion. */
    public static boolean isAppOfTheDay(Context context) {
        // Always false, and nothing here ties it to isPremiumUnlocked.
        return false;
    }

    /** Asks the store for the user's purchases; with no store the user stays unpaid. */
    public static boolean checkPurchase() {
        return false;
    }
}

/*
 * Static helpers for the promotion feature: opening URLs, checking the network, installed packages
 * and the user's region, launching the promotion screen, and storing and showing a native app
 * promotion. savePromotionInfo keeps the latest promotion JSON under "pref_app_promotion_info" in
 * the default SharedPreferences and sets its flags there. showPromotionIfEligible later reads that
 * same JSON back to decide whether to pop up the ad.
 */
package com.miriria.promotion.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.bumptech.glide.Glide;
import com.android.inputmethod.latin.LatinIME;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miriria.promotion.PromotionActivity;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.widget.AdPopupManager;

import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.Arrays;
import java.util.Locale;

public final class PromotionUtils {
	public final static String TAG = PromotionUtils.class.getSimpleName();
	
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The URI's scheme decides which app handles the intent, e.g. an http link opens in a
		// browser.
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null) return false;
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm == null) return false;
	    // Returns true as soon as any network reports CONNECTED; a null context, manager or array,
	    // or an empty array, gives false.
	    NetworkInfo[] info = cm.getAllNetworkInfo();
	    if (info != null && info.length > 0) {
	    	for (int i = 0; i < info.length; i++) {
	    		if (info[i].getState() == NetworkInfo.State.CONNECTED) return true;
	    	}
	    } else {
	    	return false;
	    }
	    
	    return false;
	  }
	
	public static boolean isPackageInstalled(Context context, String pkg) {
		PackageInfo packageInfo = null;
	    
	    try {
	    	// Flags 0 asks for no extra package details; a NameNotFoundException is how a missing
	    	// package shows up, and it leaves packageInfo null.
	    	packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
	    } catch (NameNotFoundException e) {}
	    
	    return packageInfo != null;
	}
	
	public static boolean isChineseUser(Context context) {
		// Having the ad unlocker installed always counts as a non-Chinese user
		if (isPackageInstalled(context, "com.emojifamily.emoji.keyboard.tool.adunlocker")) return false;
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCodeValue = null;
		
		if (telephonyManager != null) {
	    	countryCodeValue = telephonyManager.getSimCountryIso();
	    }
	    
	    // The SIM country is checked first, lowercased, then the language of the device's default
	    // locale; a missing telephony service or SIM country falls through to the locale check.
	    if (countryCodeValue != null && "cn".equals(countryCodeValue.toLowerCase()))
			return true;
		else if ("zh".equals(Locale.getDefault().getLanguage().toLowerCase()))
			return true;
		else
			return false;
	}
	
	/** Web search is not offered where the settings leave it out: for Chinese users. */
	public static boolean isSearchDisabled(Context context) {
		return isChineseUser(context);
	}

	/** The shuffle button of users who are not premium opens the free apps. */
	public static void launchShuffle(Context context) {
		Intent intent = new Intent(context, PromotionActivity.class);
		// NEW_TASK lets a context that is not an activity start PromotionActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dpToPx(Resources resources, int dp) {
	    // The result is truncated toward zero, e.g. at density 1.5, 10 dp gives 15 px and 11 dp
	    // gives 16 (16.5 truncated).
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	  }
	
	public static void doNothing() {}
	
	public static void savePromotionInfo(LatinIME latinIME, String json) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(latinIME);

		String oldJson = sharedPref.getString("pref_app_promotion_info", "");
		NativeAppPromotion oldPromotion = null;
		NativeAppPromotion newPromotion = null;
		
		// The new JSON is stored only if it parses, and before the old one is parsed, so a
		// malformed old value still leaves the new one stored with oldPromotion null.
		try {
			newPromotion = new Gson().fromJson(json, NativeAppPromotion.class);
			sharedPref.edit().putString("pref_app_promotion_info", json).apply();
			if (!TextUtils.isEmpty(oldJson)) {
				oldPromotion = new Gson().fromJson(oldJson, NativeAppPromotion.class);
			}
		} catch (JsonSyntaxException e) {
		}

		// Nothing changes unless the new promotion parsed and its compareTo against the stored one
		// returns 0, where oldPromotion may be null.
		if (newPromotion != null && newPromotion.compareTo(oldPromotion) == 0) {
			if (newPromotion.toggle != null && newPromotion.toggle.equals("on")) {
				sharedPref.edit().putBoolean("pref_app_promotion_turn_on", true).apply();
				
				boolean forceReset = false;
				
				// A changed package, or a first promotion that names a package, resets both show
				// flags to false.
				if (oldPromotion != null
						&& !TextUtils.equals(newPromotion.apppkg,
								oldPromotion.apppkg)) {
					forceReset = true;
				}
				
				if (oldPromotion == null && newPromotion.apppkg != null) {
					forceReset = true;
				}
				
				if (forceReset) {
					sharedPref.edit()
							.putBoolean("pref_app_promotion_show_in_app", false).apply();
					sharedPref.edit()
							.putBoolean("pref_app_promotion_show_in_emoji", false).apply();
				}
				
				if (newPromotion.imageurls != null && newPromotion.imageurls.length > 0) {
					String imageUrl = newPromotion.imageurls[0];
					if (imageUrl != null) {
						// Only the first image URL is preloaded into Glide's cache, as a
						// center-cropped bitmap.
						Glide.with(latinIME).load(imageUrl).asBitmap().centerCrop().preload();
					}
				}
			} else {
				sharedPref.edit().putBoolean("pref_app_promotion_turn_on", false).apply();
			}
		}
	}
	
	public static boolean showPromotionIfEligible(LatinIME latinIME, boolean inApp) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(latinIME);
		String json = sharedPref.getString("pref_app_promotion_info", "");

		NativeAppPromotion promotion = null;
		boolean shouldShow = false;
		
		if (!TextUtils.isEmpty(json)) {
			try {
				promotion = new Gson().fromJson(json, NativeAppPromotion.class);				
			} catch (JsonSyntaxException pe) {
			}
			
			if (promotion != null) {
				// A show needs a network, a non-empty package to promote that is not yet
				// installed, and none of hidepkgs installed.
				if (isNetworkAvailable(latinIME) && !TextUtils.isEmpty(promotion.apppkg)
						&& !isPackageInstalled(latinIME, promotion.apppkg)) {
					String[] hidepkgs = promotion.hidepkgs;
					boolean hidden = false;
					
					if (hidepkgs != null && hidepkgs.length > 0) {
			    		for (String pkg : hidepkgs) {
			    			if (isPackageInstalled(latinIME, pkg)) {
			    				hidden = true; break;
			    			}
			    		}
			    	}
	
			    	if (!hidden) {
			    		// Inside an app the popup shows only if the current package is listed in
			    		// showpkgs; otherwise the checks above are enough.
			    		if (inApp) {
				    		String curPkg = latinIME.getCurrentPackage();
					    	if (promotion.showpkgs != null && promotion.showpkgs.length > 0) {
								if (Arrays.asList(promotion.showpkgs).contains(curPkg)) {
						    		shouldShow = true;
					    		}
					    	}
			    		} else {
			    			shouldShow = true;
			    		}
			    	}
				}
			}
		}
	
		if (shouldShow) {
			// The logged event name depends on inApp, and the popup is given the parsed promotion.
			String key = inApp ? "native_app_promotion_app" : "native_app_promotion_emoji";
			EventTracker.logEvent(latinIME.getApplication(), key);
			
			AdPopupManager.getInstance(latinIME).showAd(AdPopupManager.MEDIUM_AD, promotion);
		}
		
		return shouldShow;
	}
}

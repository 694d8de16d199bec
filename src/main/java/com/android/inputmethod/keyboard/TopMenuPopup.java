/*
 * Builds the keyboard's top menu: a grid of action tiles and a small invite panel, shown inside a
 * PopupWindow. The constructor picks one of three fixed action lists and turns it into MenuItem
 * entries. onFinishInflate binds those entries to the GridView through MenuAdapter, wires the
 * invite panel and queues an icon-size measurement on MenuHandler. Each attach may queue an
 * invite-URL refresh on the same handler, and it recomputes the red dots from preference flags.
 * Taps reach MenuItemClickListener, which reads the MenuAction stored as the icon's tag, so
 * setPopupWindow and setKeyboardActionListener must be called before the menu can be used.
 */
package com.android.inputmethod.keyboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.billing.BillingUtils;
import com.miriria.promotion.PromotionActivity;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.AppInviteData;
import com.miriria.promotion.entity.TopMenuPromotionItem;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Built only through inflation from XML: the grid and invite views are looked up in
 * onFinishInflate, and the only constructor is the two-argument inflation one.
 */
public class TopMenuPopup extends FrameLayout {

    // Handler message codes
    private static final int MESSAGE_ITEM_OPTIONS_DATA = 0;
    private static final int MESSAGE_FET_APP_INVITE_URL = 2;
    private static final int MESSAGE_NETWORK_ERROR = 3;
    private static final int MESSAGE_HTTP_REQUEST_FAILED = 4;
    private static final int MESSAGE_APP_INVITE_DATA_RECEIVED = 5;
    private static final int MESSAGE_ITEM_SIZE_CALCULATE = 7;

    /**
     * Constructor context, used for inflating tiles, reading default preferences and starting
     * activities.
     */
    private Context context;
    private GridView gridView;

    private KeyboardActionListener keyboardListener;
    private MenuAdapter menuAdapter;
    /**
     * One instance serves every tile, because the action comes from the clicked view's tag and not
     * from the listener.
     */
    private MenuItemClickListener menuItemClickListener = new MenuItemClickListener();
    /**
     * Bound to the main looper, so HTTP callbacks that post here have their results handled on the
     * UI thread, alongside the view work.
     */
    private Handler handler;
    /**
     * Opened with MODE_MULTI_PROCESS under a file named after the package; the flags in the rest
     * of the code go through the default shared preferences instead.
     */
    private SharedPreferences preferences;
    /**
     * Decides what an ad tap does. ACTIVITY opens PromotionActivity, ITEM marks promotionItem as
     * clicked, and NONE only logs.
     */
    private int promotionState = PromotionState.ACTIVITY;
    private TopMenuPromotionItem promotionItem;
    /**
     * Filled once in the constructor, in grid order. A grid position is used directly as an index
     * into this list by the adapter and by the size measurement.
     */
    private List<MenuItem> menuItems = new ArrayList();
    private InviteClickListener inviteClickListener = new InviteClickListener();
    /**
     * Stays null until a non-zero icon width has been measured; the null check in
     * MESSAGE_ITEM_SIZE_CALCULATE makes the measurement succeed at most once.
     */
    private Point iconSize;


    /**
     * Used for premium users: 12 tiles, without the ad and invite tiles.
     */
    private MenuAction[] premiumMenuItems = {MenuAction.setting, MenuAction.wallpaper,
            MenuAction.copy, MenuAction.paste, MenuAction.search, MenuAction.emoji, MenuAction.font, MenuAction.color, MenuAction.layout, MenuAction.one_hand,MenuAction.key_tone, MenuAction.like};

    /**
     * Used for free users: 14 tiles, the only list with both invite and ad.
     */
    private MenuAction[] freeMenuItems = {MenuAction.setting, MenuAction.wallpaper,
            MenuAction.copy, MenuAction.paste, MenuAction.invite,
            MenuAction.emoji, MenuAction.ad, MenuAction.search,MenuAction.layout, MenuAction.one_hand, MenuAction.font, MenuAction.color, MenuAction.key_tone , MenuAction.like};

    /**
     * Used when the promotion check in buildMenuItems passes: 11 tiles, without search, invite or
     * ad.
     */
    private MenuAction[] promoMenuItems = {MenuAction.setting, MenuAction.wallpaper,
            MenuAction.copy, MenuAction.paste,MenuAction.layout,
            MenuAction.emoji, MenuAction.font, MenuAction.color , MenuAction.one_hand, MenuAction.key_tone , MenuAction.like};



    public TopMenuPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The main looper is used explicitly, so messages from network callbacks are delivered on
        // the UI thread whichever thread sends them.
        this.handler = new MenuHandler(Looper.getMainLooper());
        this.preferences = this.context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        // Items are built before inflation finishes, so the adapter created in onFinishInflate
        // already has data.
        buildMenuItems();
        // For premium users, the color flag is copied from the "other" color flag whenever the two
        // differ. For example, other=true and color=false results in color being written as true;
        // if they already match, nothing is written.
        if(BillingUtils.isPremiumUnlocked(context)){
            boolean isOtherColorSetClicked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_TOPPOPUPOTHERCOLOR_CLICKED_ONCE", false);
            boolean isColorSetClicked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", false);
            if(isOtherColorSetClicked != isColorSetClicked)
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", isOtherColorSetClicked).apply();
        }

    }

    /**
     * Assigned through setPopupWindow. Most tile actions call dismiss() on it without a null
     * check, so it has to be set before the menu is shown.
     */
    PopupWindow popupWindow;
    public void setPopupWindow(PopupWindow popupWindow){
        this.popupWindow = popupWindow;
    }

    /**
     * Returns true only if getPackageInfo returns normally. A missing package throws, and that
     * exception is caught and printed here, so an absent app yields false instead of propagating.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        boolean isAppInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            isAppInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAppInstalled;
    }

    /**
     * The promotion check takes precedence over billing: a premium user who passes isChineseUser
     * still gets promoMenuItems. Items are appended, so a second call would duplicate every tile;
     * only the constructor calls it.
     */
    private void buildMenuItems() {
        MenuAction[] menuActions;
        if (PromotionUtils.isChineseUser(getContext()))
            menuActions = promoMenuItems;
        else if (BillingUtils.isPremiumUnlocked(context))
            menuActions = premiumMenuItems;
        else
            menuActions = freeMenuItems;

        int len = menuActions.length;
        for (int i = 0; i < len; i++) {
            MenuAction action = menuActions[i];
            // Icon and title are copied from the enum constant, and the title string is resolved
            // once, at build time.
            MenuItem menuItem = new MenuItem(action, action.iconRes, getContext().getString(action.titleRes));
            menuItems.add(menuItem);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.gridView = (GridView) findViewById(R.id.top_menu_grid_view);
        this.menuAdapter = new MenuAdapter();
        this.gridView.setAdapter(this.menuAdapter);

        // The three buttons and the panel itself share one listener. The panel layout id has no
        // case in its switch, so taps on the panel background do nothing and are not passed
        // through.
        findViewById(R.id.top_menu_popup_invite_google_layout).setOnClickListener(this.inviteClickListener);
        findViewById(R.id.top_menu_popup_invite_facebook_layout).setOnClickListener(this.inviteClickListener);
        findViewById(R.id.top_menu_app_invite_layout).setOnClickListener(this.inviteClickListener);
        findViewById(R.id.top_menu_popup_invite_close).setOnClickListener(this.inviteClickListener);

        // Queued instead of run inline. The handler only measures if the grid already has children
        // when the message is processed; otherwise this pass sets nothing.
        this.handler.sendEmptyMessage(MESSAGE_ITEM_SIZE_CALCULATE);
    }

    /**
     * Int constants held in a non-instantiable-by-convention class; values() hands out a clone so
     * callers cannot alter VALUES.
     */
    static final class PromotionState {
        public static final int ACTIVITY = 1;
        public static final int ITEM = 2;
        public static final int NONE = 3;

        private static final int[] VALUES = new int[] {ACTIVITY, ITEM, NONE};

        public static int[] values() {
            return VALUES.clone();
        }

        protected PromotionState() {
        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Called each time the menu is shown. It may schedule an invite-URL refresh and always
     * recomputes the red dots, so flags written since the last showing take effect.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String inviteUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                "pref_top_menu_app_invite_url", "");
        long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(
                "pref_top_menu_update_app_invite_url", 0L);
        // Refresh the invite URL when it is missing or older than two hours
        if(System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60 * 2 || TextUtils.isEmpty(inviteUrl)){
            // Clearing any pending request first means that attaching again quickly queues only
            // one fetch chain, not several.
            this.handler.removeMessages(MESSAGE_ITEM_OPTIONS_DATA);
            this.handler.sendEmptyMessageDelayed(MESSAGE_ITEM_OPTIONS_DATA, 0L);
        }
        // This is the overridden method, so the red dots are recalculated from preferences before
        // the grid redraws.
        this.menuAdapter.notifyDataSetChanged();

    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The Google and Facebook buttons open InviteActivity with the matching invite_type extra and
     * log the choice. The close button and both launches then hide the invite panel.
     */
    private final class InviteClickListener implements View.OnClickListener {

        private InviteClickListener() {
        }

        public final void onClick(View view) {
            Intent intent;
            boolean isInviteDialogClosed = false;
            switch (view.getId()) {
                case R.id.top_menu_popup_invite_google_layout:
                    intent = new Intent(Intent.ACTION_MAIN);
                    // NEW_TASK is required when an activity is started from a non-Activity
                    // context, such as the input method's.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(getContext().getPackageName(), InviteActivity.class.getName());
                    intent.putExtra("invite_type", "google");
                    isInviteDialogClosed = true;
                    // Logging needs the Application, which is reached through LatinIME, so it is
                    // skipped for any other listener type.
                    if (keyboardListener instanceof LatinIME) {
                        EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "AppInvite_" + "google");
                    }
                    getContext().startActivity(intent);
                    break;
                case R.id.top_menu_popup_invite_facebook_layout:
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(getContext().getPackageName(), InviteActivity.class.getName());
                    intent.putExtra("invite_type", "facebook");
                    isInviteDialogClosed = true;
                    if (keyboardListener instanceof LatinIME) {
                        EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "AppInvite_" + "facebook");
                    }
                    getContext().startActivity(intent);
                    break;
                case R.id.top_menu_popup_invite_close:
                    isInviteDialogClosed = true;
            }
            // Hiding happens after startActivity, so the panel is already gone when the popup is
            // next shown.
            if (isInviteDialogClosed)
                findViewById(R.id.top_menu_app_invite_layout).setVisibility(View.GONE);
        }
    }



    /**
     * Reads menuItems live on every call. getItemId uses the tile's icon drawable id as its id.
     */
    private final class MenuAdapter extends BaseAdapter {
        private MenuAdapter() {
        }

        public final int getCount() {
            return TopMenuPopup.this.menuItems.size();
        }

        public final Object getItem(int position) {
            return TopMenuPopup.this.menuItems.get(position);
        }

        public final long getItemId(int position) {
            return TopMenuPopup.this.menuItems.get(position).iconRes;
        }

        /**
         * Uses the standard ViewHolder recycling. A fresh row is inflated and its three views are
         * cached in the tag; a recycled row reuses the cached views and is fully rebound below.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            TopMenuPopup.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(TopMenuPopup.this.context).inflate(R.layout.top_menu_item, null, false);
                holder = new TopMenuPopup.ViewHolder();
                holder.titleView = ((TextView) convertView.findViewById(R.id.top_menu_title));
                holder.iconView = ((ImageView) convertView.findViewById(R.id.top_menu_icon));
                holder.redPointView = ((ImageView) convertView.findViewById(R.id.top_menu_red_point));
                convertView.setTag(holder);
            } else {
                holder = (TopMenuPopup.ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(menuItems.get(position).title);
            holder.iconView.setImageResource(menuItems.get(position).iconRes);
            // The MenuAction is stored on the icon, and the click listener is attached to the icon
            // only, so only the icon area of a tile responds to taps.
            holder.iconView.setTag(TopMenuPopup.this.menuItems.get(position).action);
            holder.iconView.setOnClickListener(menuItemClickListener);
            // Visibility is set in both branches because a recycled row may still show the
            // previous tile's dot.
            if (menuItems.get(position).showRedPoint) {
                holder.redPointView.setVisibility(View.VISIBLE);
            } else {
                holder.redPointView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Recomputes every tile's showRedPoint from preference flags before the base notification,
         * so the redraw that follows reads current values. Invite, search, color and all unlisted
         * actions always get no dot.
         */
        public final void notifyDataSetChanged() {
            Iterator<MenuItem> iterator = TopMenuPopup.this.menuItems.iterator();
            while (iterator.hasNext()) {
                TopMenuPopup.MenuItem menuItem = iterator.next();
                boolean showRedPoint = false;
                switch (menuItem.action) {
                    case ad:
                        // The ad dot stays until an ad tap under PromotionState.ACTIVITY writes
                        // free_apps_shown.
                        showRedPoint = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("free_apps_shown", false);
                        break;
                    case invite:
                        showRedPoint = false;
                        break;
                    case like:
                        showRedPoint = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_top_menu_like_shown", false);
                        break;
                    case search:
                        showRedPoint = false;
                        break;
                    case emoji:
                        showRedPoint = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_twitter_emoji_prompt", false);
                        // Example: for a user that EventTracker does not report as new, who lacks
                        // prefs_old_user_upgrade_emoji_prompt, the dot is forced on even when
                        // prefs_twitter_emoji_prompt is already true.
                        if (!EventTracker.isNewUser(context) && !PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean("prefs_old_user_upgrade_emoji_prompt", false)) {
                            showRedPoint = true;
                        }
                        break;
                    case color:
                        showRedPoint = false;
                        break;
                    default:
                        showRedPoint = false;
                }

                menuItem.showRedPoint = showRedPoint;

            }

            // The base call makes the GridView request views again, which makes getView apply the
            // new showRedPoint values.
            super.notifyDataSetChanged();
        }
    }

    /**
     * Caches the three child views of a tile row in the row's tag, so getView does not repeat
     * findViewById on recycled rows.
     */
    private static final class ViewHolder {
        ImageView iconView;
        ImageView redPointView;
        TextView titleView;

    }

    /**
     * action identifies the tile for click handling and never changes. showRedPoint is rewritten
     * by MenuAdapter.notifyDataSetChanged.
     */
    private final class MenuItem {
        final MenuAction action;
        int iconRes;
        boolean showRedPoint;
        String title;

        MenuItem(MenuAction action, int iconRes, String title) {
            this.action = action;
            this.iconRes = iconRes;
            this.title = title;
            this.showRedPoint = false;
        }
    }

    private final class MenuItemClickListener implements View.OnClickListener {

        private MenuItemClickListener() {
        }

        /**
         * Views without a MenuAction tag are ignored. Most actions hide the keyboard, dismiss the
         * popup, open KKEmojiSetupActivity with a boolean extra naming the source tile, and log an
         * event. Those branches cast keyboardListener to LatinIME directly, so they require it to
         * be one.
         */
        public final void onClick(View view) {
            Object tag = view.getTag();

            if (tag != null && tag instanceof MenuAction) {
                switch ((MenuAction) tag) {
                    case setting: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_setting", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Setting");
                        }
                    }
                        break;
                    case wallpaper: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_wallpaper", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Wallpaper");
                        }
                    }
                        break;
                    case copy: {
                        // The popup is dismissed first. The -28 code is then sent through the
                        // listener's full press, input and release sequence, the same calls a
                        // physical key tap produces.
                        popupWindow.dismiss();
                        keyboardListener.onPressKey(-28, 0, true);
                        keyboardListener.onCodeInput(-28, -1, -1);
                        keyboardListener.onReleaseKey(-28, false);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Edit");
                        }
                    }
                        break;
                    case paste: {
                        popupWindow.dismiss();
                        // Same press, input and release sequence as copy, with the code -30.
                        keyboardListener.onPressKey(-30, 0, true);
                        keyboardListener.onCodeInput(-30, -1, -1);
                        keyboardListener.onReleaseKey(-30, false);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Clipboard");
                        }
                    }
                        break;
                    case search: {
                        // Records search use, then opens SearchActivity by class name inside this
                        // package. Unlike most tiles, it neither hides the keyboard nor dismisses
                        // the popup.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_top_search_used", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_search_trending_update", false).apply();
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Search");
                        }
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClassName(getContext().getPackageName(), "emoji.keyboard.searchbox.SearchActivity");
                        getContext().startActivity(intent);
                    }
                        break;
                    case emoji: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_emoji", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Emoji");
                        }
                    }
                        break;
                    case ad: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        // An ad tap always hides the keyboard, dismisses the popup and logs. What
                        // else happens depends on promotionState.
                        switch (promotionState) {
                            case PromotionState.ACTIVITY:
                                // Setting this flag clears the ad dot the next time the adapter
                                // recomputes, for example on the next attach.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putBoolean("free_apps_shown", true).apply();
                                Intent intent = new Intent(context,
                                        PromotionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                break;
                            case PromotionState.ITEM:
                                // promotionItem may be unset, so the ITEM state only marks it when
                                // present.
                                if (promotionItem != null) {
                                    promotionItem.isClicked = true;
                                }
                                break;
                        }
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Play");
                        }
                    }
                        break;
                    case invite: {
                        // The flag is written and the adapter refreshed. The adapter never shows
                        // an invite dot, so this refresh changes no invite indicator.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_top_menu_app_invite_shown", true).apply();
                        menuAdapter.notifyDataSetChanged();
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Invite");
                        }
                        // With the Facebook app installed the user picks the invite channel
                        if (isAppInstalled(getContext(), "com.facebook.katana")) {
                            // The popup stays open here so that the invite panel shown inside it
                            // remains visible for the user's choice.
                            findViewById(R.id.top_menu_app_invite_layout).setVisibility(VISIBLE);
                        } else {
                            // Without the Facebook app there is nothing to choose, so the Google
                            // invite starts directly and is logged the same way as the panel's
                            // Google button.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClassName(getContext().getPackageName(), InviteActivity.class.getName());
                            intent.putExtra("invite_type", "google");
                            if (keyboardListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "AppInvite_" + "google");
                            }
                            getContext().startActivity(intent);
                        }
                    }
                        break;
                    case like: {

                        // The flag is written before the refresh, so the like dot disappears at
                        // once while the popup is still open.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("pref_top_menu_like_shown", true).apply();
                        menuAdapter.notifyDataSetChanged();
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME)keyboardListener).getApplication(), "TopMenu_Like");
                        }

                        Context ctx = getContext();

                        // Open the page in the Facebook app, falling back to the web page
                        try {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(facebookIntent);
                        } catch (ActivityNotFoundException e) {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/examplepage"));
                            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(facebookIntent);
                        }

                    }
                        break;
                    // Same pattern as the other setup tiles; only the extra key and the event name
                    // differ.
                    case layout: {
                            ((LatinIME) keyboardListener).requestHideSelf(0);
                            popupWindow.dismiss();
                            Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from_TopMenu_layout", true);
                            context.startActivity(intent);
                            if (keyboardListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_Layout");
                            }
                    }
                    break;
                    // Same setup-activity pattern, with the key_tone extra and event.
                    case key_tone: {
                            ((LatinIME) keyboardListener).requestHideSelf(0);
                            popupWindow.dismiss();
                            Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("from_TopMenu_key_tone", true);
                            context.startActivity(intent);
                            if (keyboardListener instanceof LatinIME) {
                                EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_key_tone");
                            }
                    }
                    break;
                    // Same setup-activity pattern, with the one_hand extra and event.
                    case one_hand: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_one_hand", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_one_hand");
                        }
                    }
                    break;
                    // Same setup-activity pattern, with the font extra and event.
                    case font: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_font", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_font");
                        }
                    }
                        break;
                    case color: {
                        ((LatinIME) keyboardListener).requestHideSelf(0);
                        popupWindow.dismiss();
                        // Besides opening the setup screen, this tile records
                        // IS_TOPPOPUPCOLOR_CLICKED_ONCE, the flag the constructor keeps aligned
                        // for premium users.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("IS_TOPPOPUPCOLOR_CLICKED_ONCE", true).apply();
                        Intent intent = new Intent(context, KKEmojiSetupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_TopMenu_color", true);
                        context.startActivity(intent);
                        if (keyboardListener instanceof LatinIME) {
                            EventTracker.logEvent(((LatinIME) keyboardListener).getApplication(), "TopMenu_color");
                        }
                    }
                        break;
                }
            }
        }
    }

    /**
     * Runs a message chain on the main looper: MESSAGE_ITEM_OPTIONS_DATA leads to
     * MESSAGE_FET_APP_INVITE_URL, then an asynchronous GET, which ends in
     * MESSAGE_HTTP_REQUEST_FAILED or MESSAGE_APP_INVITE_DATA_RECEIVED. It also handles the
     * one-time icon measurement.
     */
    private final class MenuHandler extends Handler {
        /**
         * Created on the first fetch and reused by later ones.
         */
        private AsyncHttpClient httpClient;

        public MenuHandler(Looper looper) {
            super(looper);
        }

        public final void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_ITEM_SIZE_CALCULATE:
                    // Measure the first non-ad icon once the grid has laid out its children
                    if ((iconSize == null) && (gridView != null) && (gridView.getChildCount() > 0)
                            && (menuItems.size() > 0)) {
                        // The loop skips ad tiles and positions beyond the grid's children, then
                        // breaks on the first remaining tile whether or not it was measured.
                        // Example: a setting tile at position 0 with a 96-pixel-wide icon gives
                        // iconSize (96, its height). A width of 0 leaves iconSize null.
                        for (int i = 0; i < getChildCount(); i++) {
                            if ((i >= gridView.getChildCount()) || (i >= gridView.getChildCount())
                                    || (menuItems.get(i).action == MenuAction.ad)) {
                                continue;
                            }
                            View child = gridView.getChildAt(i);
                            ImageView iconView = (ImageView) child
                                    .findViewById(R.id.top_menu_icon);
                            if (iconView.getWidth() != 0) {
                                iconSize = new Point(iconView.getWidth(),
                                        iconView.getHeight());
                                if (menuAdapter != null) {
                                    // After a successful measurement, the adapter refresh and
                                    // requestLayout force the grid to rebind and lay out again.
                                    menuAdapter.notifyDataSetChanged();
                                    gridView.requestLayout();
                                }
                            }
                            break;
                        }
                    }
                    break;
                case MESSAGE_ITEM_OPTIONS_DATA:
                    // This message code exists only to start the fetch step, so
                    // onAttachedToWindow's removeMessages can cancel a refresh that has not
                    // started yet.
                    sendEmptyMessage(MESSAGE_FET_APP_INVITE_URL);
                    break;
                case MESSAGE_FET_APP_INVITE_URL:
                    // Without connectivity, no request is made and only a warning is logged.
                    // Nothing is written to preferences, so the next attach tries again.
                    if (PromotionUtils.isNetworkAvailable(getContext())) {
                        if (this.httpClient == null) {
                            this.httpClient = new AsyncHttpClient();
                        }
                        this.httpClient.get("http://updates.example:7080/app_invite/getinvite.php",
                                new AsyncHttpResponseHandler()
                        {


                            public final void onFailure(int statusCode, Header[] headers,
                                    byte[] responseBody, Throwable error) {
                                // Failures only lead to a log warning. The stored URL and
                                // timestamp are left alone, so the next attach retries.
                                handler.sendEmptyMessage(MESSAGE_HTTP_REQUEST_FAILED);
                            }

                            public final void onSuccess(int statusCode, Header[] headers,
                                    byte[] responseBody) {
                                // The body is decoded with the platform default charset and passed
                                // as the message's obj for parsing in handleMessage.
                                handler.sendMessage(handler.obtainMessage(MESSAGE_APP_INVITE_DATA_RECEIVED, new String(
                                        responseBody)));
                            }
                        });
                    } else {
                        sendEmptyMessage(MESSAGE_NETWORK_ERROR);
                    }
                    break;
                case MESSAGE_HTTP_REQUEST_FAILED:
                    Log.w("TopMenuPopup", "Get http request failed.");
                    break;
                case MESSAGE_NETWORK_ERROR:
                    Log.w("TopMenuPopup", "Net work error");
                    break;
                case MESSAGE_APP_INVITE_DATA_RECEIVED:
                    // A parse error is printed and leaves inviteData null, which sends execution
                    // to the default-banner branch below.
                    AppInviteData inviteData = null;
                    String savedUrl = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(
                            "pref_top_menu_app_invite_url", "");
                    try {
                        inviteData = new Gson().fromJson(message.obj.toString(), new TypeToken<AppInviteData>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Fall back to the default banner unless a URL was received
                    if((inviteData == null) || (inviteData.url == null)){
                        // Both branches store the URL together with the current time. A payload
                        // that fails to parse still counts as an update and postpones the next
                        // refresh by two hours.
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(
                                "pref_top_menu_app_invite_url",
                                "http://assets.example/site_resources/banner.jpg")
                                .apply();
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(
                                "pref_top_menu_update_app_invite_url",
                                System.currentTimeMillis()).apply();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(
                                "pref_top_menu_app_invite_url", inviteData.url)
                                .apply();
                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putLong(
                                "pref_top_menu_update_app_invite_url",
                                System.currentTimeMillis()).apply();
                    }
            }
        }
    }

    /**
     * Each action carries its icon and title resource ids. The order of the constants does not set
     * the grid order; the menu arrays do. The click listener switches on these constants.
     */
    enum MenuAction {
        setting(R.drawable.ic_action_setting, R.string.top_menu_setting_title),
        wallpaper(R.drawable.ic_action_wallpaper, R.string.top_menu_theme_title),
        copy(R.drawable.ic_action_copy, R.string.top_menu_edit_title),
        paste(R.drawable.ic_action_paste, R.string.top_menu_clipboard_title),
        search(R.drawable.ic_action_search, R.string.search_widget),
        emoji(R.drawable.ic_action_emoji_setting, R.string.top_menu_emoji_title),
        ad(R.drawable.ic_action_play, R.string.top_menu_play_title),
        layout(R.drawable.ic_action_layout, R.string.top_menu_layout_title),
        one_hand(R.drawable.one_hand, R.string.top_menu_one_hand_title),
        font(R.drawable.font, R.string.top_menu_font_title),
        color(R.drawable.top_menu_color, R.string.top_menu_color_title),
        key_tone(R.drawable.key_tone, R.string.top_menu_key_tone_title),

        invite(R.drawable.ic_action_invite, R.string.top_menu_invite_title),
        like(R.drawable.ic_action_like, R.string.top_menu_like_title);


        /**
         * Copied into each MenuItem when the menu is built. titleRes is resolved to a string at
         * that time.
         */
        int iconRes;
        int titleRes;

        MenuAction(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;

        }
    }
}

/*
 * Shows one usage tip downloaded from a tips server, with a button to dismiss it and a button to
 * try the feature it describes. onCreate reads the "sub_tip" intent extra and checks stored
 * preferences to see whether the tipped feature is already in use, which decides whether the
 * dismiss button is visible. It then posts message 0 to TipsHandler, which starts the HTTP fetch.
 * The fetch callbacks post message 2 (the body) or 1 (failure) back to the same handler, which
 * fills the views or shows the retry layout; message 3 covers a missing network. onResume and
 * onPause tell the running IME which keyboard tip is showing, and onStop drops pending handler
 * messages.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.kkuirearch.utils.ArtPackageMapType;
import com.android.inputmethod.latin.kkuirearch.utils.PreferenceHelper;
import com.android.inputmethod.latin.kkuirearch.utils.QuickResponseListType;
import com.android.inputmethod.latin.kkuirearch.utils.ShowKeyboardRunnable;
import com.android.inputmethod.latin.kkuirearch.utils.StickerListType;
import com.android.inputmethod.latin.kkuirearch.utils.ThemePreviewCallback;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.TipsInfo;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.kbd.KeyboardSetupDialogActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = TipsActivity.class.getSimpleName();
    private Toolbar toolbar;


    private SimpleDraweeView tipsImage;
    private TextView titleView;
    private TextView contentView;
    private TextView knowButton;
    private TextView tryButton;
    private View failLayout;
    private View contentLayout;
    private ProgressBar progessBar;

    private AsyncHttpClient httpClient;
    private PreferenceHelper tipsHelper;
    private int subTip;
    private String packageName;
    TipsHandler handler;

    /**
     * Runs the loading state machine on the main thread: what 0 starts a fetch, 1 and 3 show the
     * fail layout with a toast, and 2 parses and displays the tip. It holds the activity through a
     * WeakReference, so a queued message does not keep a finished activity alive, and messages are
     * ignored once that reference is cleared.
     */
    static final class TipsHandler extends Handler {
        WeakReference<TipsActivity> activityRef;

        public TipsHandler(TipsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TipsActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // With no network the request is skipped and message 3 goes to this same
                        // handler, so the fail layout appears on a later loop pass rather than
                        // inside this call.
                        if (PromotionUtils.isNetworkAvailable(activity)) {
                            // The client is created once and reused for later retries started from
                            // the fail layout.
                            if (activity.httpClient == null) {
                                activity.httpClient = new AsyncHttpClient();
                            }
                            // The timeout is 7000 ms; when it runs out, the failure callback posts
                            // message 1.
                            activity.httpClient.setTimeout(7000);
                            activity
                                    .httpClient
                                    .get("http://tips.example:7080/tips/tips.php",
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                    // The callback does not touch views. It posts the
                                                    // raw body as a String in msg.obj with what 2, so
                                                    // parsing and view updates happen in handleMessage.
                                                    // new String(byte[]) decodes with the platform
                                                    // default charset.
                                                    Message message = activity.handler.obtainMessage();
                                                    message.what = 2;
                                                    message.obj = new String(responseBody);
                                                    activity.handler.sendMessage(message);
                                                }

                                                @Override
                                                public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                    Message message = activity.handler.obtainMessage();
                                                    message.what = 1;
                                                    activity.handler.sendMessage(message);
                                                }
                                            });
                        } else {
                            this.sendEmptyMessage(3);
                        }
                        break;
                    case 1:
                        activity.failLayout.setVisibility(View.VISIBLE);
                        activity.contentLayout.setVisibility(View.GONE);
                        activity.progessBar.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // parseTipsInfo returns null on bad input. In that case the text and image
                        // keep their layout defaults, but the content layout is still shown and
                        // the progress bar hidden below.
                        TipsInfo tipsInfo = activity.parseTipsInfo(msg.obj.toString());
                        if (tipsInfo != null) {
                            activity.titleView.setText(tipsInfo.getTitle());
                            activity.contentView.setText(tipsInfo.getDescription());

                            // The image URL from the response goes to a Fresco controller with
                            // autoplay on, so an animated image starts playing as soon as it
                            // loads.
                            Uri uri = Uri.parse(tipsInfo.getImage());
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setUri(uri)
                                    .setAutoPlayAnimations(true)
                                    .build();
                            activity.tipsImage.setController(controller);
                        }
                        activity.contentLayout.setVisibility(View.VISIBLE);
                        activity.failLayout.setVisibility(View.GONE);
                        activity.progessBar.setVisibility(View.GONE);
                        break;
                    case 3:
                        activity.failLayout.setVisibility(View.VISIBLE);
                        activity.contentLayout.setVisibility(View.GONE);
                        activity.progessBar.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        //back listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                finish();
            }
        });


        tipsImage = (SimpleDraweeView) findViewById(R.id.tips_img);
        titleView = (TextView) findViewById(R.id.tips_title);
        contentView = (TextView) findViewById(R.id.tips_content);
        knowButton = (TextView) findViewById(R.id.btn_i_know);
        tryButton = (TextView) findViewById(R.id.btn_try_it);
        contentLayout = findViewById(R.id.tips_layout);
        failLayout = findViewById(R.id.loadResFail);
        progessBar = (ProgressBar) findViewById(R.id.progressBar);

        // When "sub_tip" is absent, subTip is -1. That falls to the default branch of the switch
        // below, so the dismiss button stays invisible. package_name is read only for code 17, the
        // only code that uses it, in upgrade.
        Intent intent = getIntent();
        if (intent != null) {
            subTip = intent.getIntExtra("sub_tip", -1);
            if (17 == subTip) {
                packageName = intent.getStringExtra("package_name");
            }
        }

        tipsHelper = PreferenceHelper.getInstance(this);

        // whether the feature this tip points to is already in use
        SharedPreferences prefs = tipsHelper.preferences;
        boolean bfinished;
        // Each tip code maps to a check of whether the user already uses that feature. For
        // example, code 0 counts as finished only when show_top_number_row_emoji decodes to 2.
        // Code 1 counts as finished when the emoji style is above 2, and its default is "2" on
        // KitKat and later, so an untouched setting is not finished. Integer.decode throws
        // NumberFormatException on a non-numeric stored string.
        switch (subTip) {
            case 0:
                bfinished = Integer.decode(prefs.getString("show_top_number_row_emoji", "0")) == 2;
                break;
            case 1:
                bfinished = Integer.decode(prefs.getString("kbd_emoji_style",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0")) > 2;
                break;
            case 2:
                bfinished = !TextUtils.isEmpty(prefs.getString("keyboard_theme_pkgs_installed", ""));
                break;
            case 3: {
                String stickers = prefs.getString("pref_sticker_installed_list", "");
                if (!TextUtils.isEmpty(stickers)) {
                    List<?> list = new Gson().fromJson(stickers, new StickerListType(tipsHelper).getType());
                    bfinished = list != null && !list.isEmpty();
                } else {
                    bfinished = false;
                }
                break;
            }
            case 4: {
                String responses = prefs.getString("pref_quick_response_list", null);
                if (!TextUtils.isEmpty(responses)) {
                    List<?> list = new Gson().fromJson(responses, new QuickResponseListType(tipsHelper).getType());
                    // Code 4 needs more than three saved quick responses: a list of 4 passes, a
                    // list of 3 does not.
                    bfinished = list != null && !list.isEmpty() && list.size() > 3;
                } else {
                    bfinished = false;
                }
                break;
            }
            case 5:
                bfinished = prefs.getBoolean("pref_theme_key_use_custom_color", false);
                break;
            case 6:
                bfinished = prefs.getBoolean("pref_key_use_custom_wallpaper", false);
                break;
            case 7:
                bfinished = prefs.getBoolean("pref_key_use_custom_font", false);
                break;
            case 8:
                // Code 8 needs keypress sound enabled and a chosen sound name other than
                // "Default".
                bfinished = SettingsHelper.isKeypressSoundEnabled(prefs, tipsHelper.context.getResources())
                        && !prefs.getString("pref_key_sound_name", "Default").equals("Default");
                break;
            case 9: {
                String artPackages = prefs.getString("pref_art_pacakge_collection", "");
                if (!TextUtils.isEmpty(artPackages)) {
                    LinkedHashMap<?, ?> map = new Gson().fromJson(artPackages, new ArtPackageMapType(tipsHelper).getType());
                    bfinished = map != null && !map.isEmpty();
                } else {
                    bfinished = false;
                }
                break;
            }
            case 10:
                bfinished = prefs.getInt("keyboard_layout_style_id", 0) != 0;
                break;
            case 11:
                bfinished = prefs.getBoolean("show_bottom_arrows_row", false);
                break;
            case 13:
                // Code 13 reads the IME's static clip array directly instead of a preference.
                bfinished = !LatinIME.mClipArray.isEmpty();
                break;
            default:
                bfinished = false;
                break;
        }
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between the two states.
        if (bfinished) {
            knowButton.setVisibility(View.VISIBLE);
        } else {
            knowButton.setVisibility(View.INVISIBLE);
        }

        // Code 17 is the upgrade tip. The try button is relabeled here, and onClick sends it to
        // the market page instead of a settings screen.
        if (subTip == 17) {
            tryButton.setText(R.string.btn_upgrade);
        }

        // The handler must exist before the listeners are set, because a click on the fail layout
        // posts message 0 to it again.
        handler = new TipsHandler(this);
        handler.sendEmptyMessage(0);

        knowButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);
        failLayout.setOnClickListener(this);

        //友盟
        String msgBody = getIntent().getStringExtra("body");
        if (!TextUtils.isEmpty(msgBody)) {
            try {
                UMessage msg = new UMessage(new JSONObject(msgBody));
                UTrack.getInstance(this).trackMsgClick(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to this app's own package name when none was passed, then opens the store details
     * page for that package.
     */
    private void upgrade(String packName) {
        packName = TextUtils.isEmpty(packName) ? getPackageName() : packName;
        AppMarketHelper.openUrl(this, "market://details?id=" + packName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_i_know:
                EventTracker.logEvent(getApplication(), "Tips_Know");
                finish();
                break;
            case R.id.btn_try_it:
                if (17 != subTip) {
                    EventTracker.logEvent(getApplication(), "Tips_Upgrade_Try");
                    // tips that open the settings screen directly
                    boolean jumpWithoutKbSetup = false;
                    // Membership in tipsHelper.settingTipCodes decides the path. Listed codes open
                    // KKEmojiSetupActivity directly. Other codes reach the keyboard-preview branch
                    // only if isKeyboardTipCode accepts them, and otherwise the click does nothing
                    // beyond logging.
                    for (int code : tipsHelper.settingTipCodes) {
                        if (subTip == code) {
                            jumpWithoutKbSetup = true;
                            break;
                        }
                    }
                    if (jumpWithoutKbSetup) {
                        Intent intent = new Intent(this, KKEmojiSetupActivity.class);
                        String extraName = "";
                        // Each code becomes a boolean extra name that the setup activity looks
                        // for. For example, code 6 sets "tips_wallpaper" to true. This activity
                        // finishes right after launching it.
                        switch (subTip) {
                            case 0:
                                extraName = "tips_top_row_emoji";
                                break;
                            case 1:
                                extraName = "tips_emoji_plugin";
                                break;
                            case 2:
                                extraName = "tips_online_theme";
                                break;
                            case 3:
                                extraName = "tips_sticker";
                                break;
                            case 4:
                                extraName = "tips_quick_response";
                                break;
                            case 5:
                                extraName = "tips_color_setting";
                                break;
                            case 6:
                                extraName = "tips_wallpaper";
                                break;
                            case 7:
                                extraName = "tips_font";
                                break;
                            case 8:
                                extraName = "tips_key_tone";
                                break;
                            case 9:
                                extraName = "tips_emoji_art";
                                break;
                            case 10:
                                extraName = "tips_one_hand";
                                break;
                            case 11:
                                extraName = "tips_arrow_keys";
                                break;

                            default:
                                break;
                        }
                        intent.putExtra(extraName, true);
                        startActivity(intent);
                        finish();
                    } else if (tipsHelper.isKeyboardTipCode(subTip)) {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // If the keyboard is not enabled and selected yet, the setup dialog is
                        // opened with a "startPreviewComponent" extra. Otherwise a preview dialog
                        // with a text field is shown, pinned to the top and centered horizontally.
                        if (!SetupActivity.isKeyboardSetUp(getApplicationContext(), imm)) {
                            Intent intent = new Intent(this, KeyboardSetupDialogActivity.class);
                            intent.putExtra("startPreviewComponent", "Preview");
                            startActivity(intent);
                        } else {
                            final MaterialDialog d = new MaterialDialog.
                                    MaterialDialogBuilder(this)
                                    .title(R.string.keyboard_theme_preview)
                                    .customView(R.layout.text_in_preview_dialog)
                                    .positiveText(R.string.dialog_ok)
                                    .applyDefaults()
                                    .callback(new ThemePreviewCallback(
                                            tipsHelper,
                                            this,
                                            imm))
                                    .build();
                            d.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            d.show();
                            // The soft input is toggled first. A runnable posted on the dialog's
                            // EditText 100 ms later then shows the keyboard, after the dialog
                            // window exists.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            EditText editText = (EditText) d.customView;
                            editText.postDelayed(new ShowKeyboardRunnable(
                                    tipsHelper,
                                    d,
                                    imm,
                                    editText), 100);
                        }
                    }
                } else {
                    EventTracker.logEvent(getApplication(), "Tips_Try");
                    upgrade(packageName);
                    finish();
                }
                break;

            // Retry: the progress bar is shown and the fail layout hidden before message 0
            // restarts the fetch.
            case R.id.loadResFail:
                progessBar.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is visible, the running IME is told which keyboard tip is active.
        // onPause resets it to -1.
        if (null != PreferenceHelper.latinIme) {
            if (tipsHelper.isKeyboardTipCode(subTip)) {
                PreferenceHelper.latinIme.setSubTip(subTip);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != PreferenceHelper.latinIme) {
            if (tipsHelper.isKeyboardTipCode(subTip)) {
                PreferenceHelper.latinIme.setSubTip(-1);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // removeCallbacksAndMessages(null) clears every queued message and runnable. An HTTP
        // response that arrives after this still posts a new message through the callback.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deserializes the body into TipsInfo with Gson. Any exception, such as malformed JSON, is
     * caught and turned into null, and Gson can also return null for an empty body, so callers
     * must check for null.
     */
    private TipsInfo parseTipsInfo(final String result) {
        TipsInfo bInfo = null;
        try {
            Gson gson = new Gson();
            Type rawType = new TypeToken<TipsInfo>() {
            }.getType();
            bInfo = gson.fromJson(result, rawType);
        } catch (Exception e) {
            bInfo = null;
        }
        return bInfo;
    }

}

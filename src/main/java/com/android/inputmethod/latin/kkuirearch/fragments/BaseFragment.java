/*
 * Gives each page fragment a shared floating action button from a base layout, which pulses to
 * draw the eye until it is first clicked. The clicked state lives in the default shared
 * preferences under PREF_FAB_CLICKED, so once it is set, later resumes of any fragment built on
 * this base skip the pulse. onResume starts the pulse, and onPause and the click handlers cancel
 * it. Subclasses can swap the button's label and action with showPlayBtn or showMoreBtn, or hide
 * it. onPageSelected, onBackPressed and the preference listener are empty hooks that subclasses
 * override.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.ViewPulser;
import com.android.inputmethod.latin.kkuirearch.views.fab.FloatingActionButton;
import com.miriria.market.utils.AppMarketHelper;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Base fragment class that is page change aware.
 */
public class BaseFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onAttach; the preference reads in onResume, onPause and both click handlers go
     * through it.
     */
    public Activity mActivity;

    public static final String PREF_FAB_CLICKED = "pref_fab_clicked";
    /**
     * Stays null in subclasses whose onCreateView does not call this one, which is why onResume
     * and hideFABtn check it.
     */
    private FloatingActionButton mFab;
    /**
     * Holds the running pulse so onPause or a click can stop it; stays null when the button was
     * already clicked before resume.
     */
    private AnimatorSet mAnimatorSet;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        mFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button starts in preview mode, with its label and click action set.
        showPlayBtn();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //if user haven't click this fab button
        if (mFab != null && !PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean(PREF_FAB_CLICKED, false)) {
            // The pulse result is checked for null before it is started.
            mAnimatorSet = ViewPulser.pulse(mFab);
            if (mAnimatorSet != null) {
                mAnimatorSet.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only while the pref is unset; after a click, the click handler has already
        // cancelled the set.
        if (!PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getBoolean(PREF_FAB_CLICKED, false)) {
            if (mAnimatorSet != null) {
                cancelAnimatorSet();
            }
        }
    }

    /**
     * Listeners are removed first so that end and cancel fire no listener callbacks; end moves the
     * animated properties to their final values before cancel.
     */
    private void cancelAnimatorSet() {
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.end();
        mAnimatorSet.cancel();
    }

    public void showPlayBtn() {
        mFab.setVisibility(View.VISIBLE);
        mFab.setText(R.string.floating_action_button_preview_text);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KKEmojiSetupActivity) mActivity).showThemePreviewDialog();
                // The pref is written only when a pulse exists, so a click on a button that never
                // pulsed leaves PREF_FAB_CLICKED unchanged.
                if (mAnimatorSet != null) {
                    cancelAnimatorSet();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                            .putBoolean(PREF_FAB_CLICKED, true).apply();
                }
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    public void onPageSelected() {
    }

    /**
     * Returning false lets the activity handle back; overriding fragments return true when they
     * consume the press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showMoreBtn() {
        mFab.setVisibility(View.VISIBLE);
        mFab.setText(R.string.floating_aciton_button_more_text);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMarketHelper.openUrl(mActivity, "market://search?q=pub:Example Publisher");
                if (mAnimatorSet != null) {
                    cancelAnimatorSet();
                    PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                            .putBoolean(PREF_FAB_CLICKED, true).apply();
                }
            }
        });
    }

    /**
     * Null-checked because subclasses may not have inflated the button.
     */
    public void hideFABtn() {
        if (mFab != null) {
            mFab.setVisibility(View.GONE);
        }
    }
}

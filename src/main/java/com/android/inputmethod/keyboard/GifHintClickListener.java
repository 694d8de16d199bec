package com.android.inputmethod.keyboard;

import android.preference.PreferenceManager;
import android.view.View;

final class GifHintClickListener implements View.OnClickListener {
	final GifView gifView;

	GifHintClickListener(GifView gifview) {
		super();
		gifView = gifview;
	}

	public void onClick(View view) {
		PreferenceManager.getDefaultSharedPreferences(gifView.getContext()).edit()
				.putBoolean("pref_gif_pull_to_refresh_loading_hint", true).apply();
		// The flag is stored first, so the hint is not shown again.
		view.setVisibility(View.GONE);
	}
}

/*
 * Shows the Help us screen, a HelpUsFragment under a toolbar. Also provides setUpToolbar, the
 * toolbar setup that the other screens call too.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.HelpUsFragment;

import emoji.keyboard.emoticonkeyboard.R;

/** The "Help us" screen: rate the app, help translate it, thanks. */
public class HelpUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_toolbar);
        setUpToolbar(this, R.string.help_us_title);
        // Only on first creation. On recreation the fragment manager already restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.contents, new HelpUsFragment()).commit();
        }
    }

    /** Puts the layout's toolbar in the action bar, with a back arrow that closes the screen. */
    static Toolbar setUpToolbar(final AppCompatActivity activity, int titleResId) {
        // The activity's layout must already be set and must contain R.id.toolbar, or findViewById
        // returns null.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the title is
        // set last.
        activity.getSupportActionBar().setTitle(titleResId);
        return toolbar;
    }
}

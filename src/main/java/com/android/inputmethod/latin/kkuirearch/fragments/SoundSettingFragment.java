/*
 * Runs a settings screen where the user picks a keypress sound from a grid, previews it on sample
 * keys and can attach a custom .ogg file. onCreateView inflates the layout into the base
 * fragment's root, gives the sample buttons key codes, and loads the chosen sound name from
 * default shared preferences. The grid adapter marks the cell whose internal name matches
 * mSelectedSoundName. Clicking a cell writes the sound_on flag and the name to preferences, then
 * asks SoundManager to play a click. The customize cell opens a file picker, and the path it
 * returns is stored and shown as that cell's label.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.kkuirearch.views.MyGridView;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.FilePickerActivity;

import java.util.ArrayList;

public class SoundSettingFragment extends BaseFragment {

    private ImageView mPreviewBg;
    private ImageButton mDeleteKeyBtn,mSpaceKeyBtn,mEnterKeyBtn,mOtherKeyBtn;

    private MyGridView mSoundGridView;
    private SoundGridViewAdapter mGridViewAdapter;

    /**
     * Internal name of the selected sound, taken from mSoundNames. getView compares it
     * case-insensitively against each position's entry to decide where the selection mark goes.
     */
    private String   mSelectedSoundName = "";
    /**
     * getCount uses this resource array's length, so mSoundNames and mSoundResIds need at least as
     * many entries, because getView indexes all three by the same position.
     */
    private String[] mSoundShownNames;
    /**
     * Position-parallel to mSoundShownNames. Index 0 turns sound off in GridItemClickListener, and
     * index 2 is the customize cell.
     */
    private String[] mSoundNames = { "Sound Off", "Default", "Customize", "Tick", "Tick W",
                                    "Auto", "Typewriter", "Gun", "Cup", "Piano", "Horse", "Cannon",
                                    "Telegram", "Beep", "Drums", "Bicycle", "Cock", "Dog", "Snooker" };
    /**
     * Drawable for each grid position, in the same order as mSoundNames.
     */
    private int [] mSoundResIds =  { R.drawable.sound_off, R.drawable.sound_default, R.drawable.sound_customize, R.drawable.sound_default, R.drawable.sound_default,
                                    R.drawable.sound_auto, R.drawable.sound_typewriter, R.drawable.sound_gun, R.drawable.sound_cup, R.drawable.sound_piano, R.drawable.sound_horse, R.drawable.sound_cannon,
                                    R.drawable.sound_telegram, R.drawable.sound_beep, R.drawable.sound_drums, R.drawable.sound_bicycle, R.drawable.sound_cock, R.drawable.sound_dog, R.drawable.sound_snooker };
    /**
     * One listener shared by the four sample key buttons; it reads the key code from each button's
     * tag.
     */
    BtnOnClickListener mBtnClickListener = new BtnOnClickListener();

	private ScrollView mScrollView;
    private ImageView mBlankImageView;
    private LinearLayout mBottomll;

    public static final String PREF_KEY_SOUND_NAME = "pref_key_sound_name";
    public static final String  PREF_KEY_CUSTOM_SOUND_PATH = "pref_key_custom_sound_path";

    public static final int CODE_SELECT_FILE = 100;

    /**
     * Must equal the index of "Customize" in mSoundNames.
     */
    public static final int CUSTOMIZE_SOUND_POSITION = 2;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base fragment supplies no root, the layout is never attached and null is
        // returned.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_sound_setting, container, false);
        if (rootView != null) {
            // Index 0 puts this layout before any children the base root already holds.
            rootView.addView(view, 0);
        }

        mSoundShownNames = getResources().getStringArray(R.array.sounds_name_list);
        mPreviewBg = (ImageView) view.findViewById(R.id.sound_img);
        mPreviewBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playKeyClick(33);
            }
        });

        mDeleteKeyBtn = (ImageButton)view.findViewById(R.id.sound_delete_key);
        // Each tag holds the Integer key code that BtnOnClickListener passes to playKeyClick. 32
        // and 10 are the character codes for space and line feed.
        mDeleteKeyBtn.setTag(Integer.valueOf(-5));
        mDeleteKeyBtn.setOnClickListener(mBtnClickListener);

        mSpaceKeyBtn = (ImageButton)view.findViewById(R.id.sound_space_key);
        mSpaceKeyBtn.setTag(Integer.valueOf(32));
        mSpaceKeyBtn.setOnClickListener(mBtnClickListener);

        mEnterKeyBtn = (ImageButton)view.findViewById(R.id.sound_enter_key);
        mEnterKeyBtn.setTag(Integer.valueOf(10));
        mEnterKeyBtn.setOnClickListener(mBtnClickListener);

        mOtherKeyBtn = (ImageButton)view.findViewById(R.id.sound_other_key);
        mOtherKeyBtn.setTag(Integer.valueOf(33));
        mOtherKeyBtn.setOnClickListener(mBtnClickListener);

        mSoundGridView = (MyGridView)view.findViewById(R.id.sound_gridview);
        mGridViewAdapter = new SoundGridViewAdapter();
        mSoundGridView.setAdapter(mGridViewAdapter);
        mSoundGridView.setOnItemClickListener(new GridItemClickListener());

		mScrollView = (ScrollView) view.findViewById(R.id.sound_scroll_view);
        // A drag on the scroll view hides the bottom panel. Returning false leaves the touch to
        // the ScrollView, so scrolling still works. mBottomll is assigned below, but touches only
        // arrive after onCreateView has returned.
        mScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mBottomll.getVisibility()==View.VISIBLE && motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                    mBottomll.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mBottomll = (LinearLayout) view.findViewById(R.id.sound_bottom_ll);
        // Returning true keeps touches on the panel from reaching views behind it.
        mBottomll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume touches on the bottom panel
                return true;
            }
        });
        mBlankImageView = (ImageView)view.findViewById(R.id.sound_blank_view);
        // On every layout pass the panel's measured height is copied into the blank view's minimum
        // height, so the blank space follows the panel's size.
        mBlankImageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mBottomll.getMeasuredHeight();
                mBlankImageView.setMinimumHeight(height);
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSelectedSoundName = sp.getString(PREF_KEY_SOUND_NAME, mSoundNames[1]);
        // If SettingsHelper reports keypress sound as disabled, "Sound Off" is forced whatever
        // name is stored. The result is written back with a synchronous commit so the preference
        // matches what the grid marks.
        mSelectedSoundName = SettingsHelper.isKeypressSoundEnabled(sp, getActivity().getResources())? sp.getString(PREF_KEY_SOUND_NAME, mSoundNames[1]) : mSoundNames[0];
        sp.edit().putString(PREF_KEY_SOUND_NAME, mSelectedSoundName).commit();
        mGridViewAdapter.notifyDataSetChanged();
        hideFABtn();
		return rootView;
	}

    /**
     * Stores the name with apply, then blocks the calling thread for 200 ms before playing the
     * preview. When called from a grid click this is the UI thread. An interruption only prints
     * the stack trace, and the sound still plays.
     */
    private void setSelectedSoundNameAndPlaySound(String selectedSoundName){
        mSelectedSoundName = selectedSoundName;
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(PREF_KEY_SOUND_NAME, mSelectedSoundName).apply();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SoundManager.getInstance().playKeyClick(33);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancelled is handled, but only the file picker request code is
        // acted on.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
            case CODE_SELECT_FILE:
                if (data != null) {
                    // The picker returns the chosen file's path in the same "file_path" extra that
                    // was used to pass its start directory.
                    String filePath = data.getStringExtra("file_path");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putString(PREF_KEY_CUSTOM_SOUND_PATH, filePath).apply();
                    // Redraws the grid so the customize cell shows the new file name.
                    mGridViewAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Gives callers outside the fragment access to the sample-keys panel.
     */
    public LinearLayout getBottomll(){
        return mBottomll;
    }

    final class SoundGridViewAdapter extends BaseAdapter{

        @Override
        public final int getCount() {
            return mSoundShownNames.length;
        }

        @Override
        public final Object getItem(int position) {
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, so every view below is reset on each call. This keeps a
            // cell from keeping another position's label, indicator or visibility.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_sound,null) ;
            }
            ImageView soundImageView = (ImageView)convertView.findViewById(R.id.sound_img);
            ImageView indicatorImg =  (ImageView) convertView.findViewById(R.id.selected_indicator);
            TextView soundTextView = (TextView)convertView.findViewById(R.id.sound_name);
            ImageView selectFileIndicatorImg = (ImageView) convertView.findViewById(R.id.select_file_indicator);
            // Each call attaches a new listener, but the icon is only visible on the customize
            // cell.
            selectFileIndicatorImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The picker opens at the external storage root and accepts only .ogg files.
                    // Its result comes back through onActivityResult.
                    Intent intent = new Intent(getActivity(), FilePickerActivity.class);
                    intent.putExtra("file_path", Environment
                            .getExternalStorageDirectory().toString());
                    ArrayList<String> extensions = new ArrayList<String>();
                    extensions.add(".ogg");
                    intent.putStringArrayListExtra(
                            "accepted_file_extensions", extensions);
                    startActivityForResult(intent, CODE_SELECT_FILE);
                }
            });
            String name = mSoundShownNames[position];
            String shownName = mSoundNames[position];
            soundTextView.setText(name);
            soundImageView.setImageResource(mSoundResIds[position]);
            if(position==CUSTOMIZE_SOUND_POSITION) {
                selectFileIndicatorImg.setVisibility(View.VISIBLE);
                String customSoundPath = PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getString(PREF_KEY_CUSTOM_SOUND_PATH, "");
                if(!TextUtils.isEmpty(customSoundPath)) {
                    // The label is the file name without directory or extension. For example, with
                    // "/sdcard/sounds/click.ogg" the last '/' is at 14 and the last '.' at 20, so
                    // substring(15, 20) gives "click".
                    soundTextView.setText(
                            TextUtils.substring(customSoundPath,
                                    TextUtils.lastIndexOf(customSoundPath, '/') + 1,
                                    TextUtils.lastIndexOf(customSoundPath, '.')));
                }
            } else {
                selectFileIndicatorImg.setVisibility(View.GONE);
            }

            // Despite its name, shownName holds the internal mSoundNames entry, not the displayed
            // text.
            if(mSelectedSoundName.equalsIgnoreCase(shownName)){
                indicatorImg.setVisibility(View.VISIBLE);
            } else {
                indicatorImg.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    final class GridItemClickListener implements OnItemClickListener{

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The customize cell cannot be selected until a file path is stored. Instead a toast
            // asks for an .ogg file, and the current selection stays unchanged.
            if(position==CUSTOMIZE_SOUND_POSITION && TextUtils.isEmpty(sp.getString(PREF_KEY_CUSTOM_SOUND_PATH, ""))) {
                Toast.makeText(getActivity(), R.string.select_ogg_file, Toast.LENGTH_SHORT).show();
                return;
            }


            // Position 0 is "Sound Off", so it clears sound_on. Every other position sets it.
            if (position == 0) {
                sp.edit().putBoolean("sound_on", false).apply();
            } else {
                sp.edit().putBoolean("sound_on", true).apply();
            }

            // Setting the mark on the clicked view shows it at once. The grid refresh then redraws
            // every cell by comparing against mSelectedSoundName, which
            // setSelectedSoundNameAndPlaySound updates below.
            ImageView indicatorImg = (ImageView) view.findViewById(R.id.selected_indicator);
            indicatorImg.setVisibility(View.VISIBLE);
            mGridViewAdapter.notifyDataSetChanged();

            // Shows the sample-keys panel after a choice; scrolling hides it again.
            mBottomll.setVisibility(View.VISIBLE);

            setSelectedSoundNameAndPlaySound(mSoundNames[position]);

        }
    }

    final class BtnOnClickListener implements OnClickListener{

        @Override
        public final void onClick(View v) {
            // The shake is only started when the animation resource loads.
            Animation shake = AnimationUtils.loadAnimation(getActivity(),R.anim.shake_x);
            if(shake!=null){
                v.startAnimation(shake);
            }
            // The tag must be an Integer; onCreateView sets one on each of the four buttons that
            // use this listener.
            int code = (Integer)v.getTag();
            SoundManager.getInstance().playKeyClick(code);
        }
    }

	@Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing under "Key-tone". onPause ends it under the same name, so
        // the two stay paired across resume and pause.
        MobclickAgent.onPageStart("Key-tone");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Key-tone");
    }

}

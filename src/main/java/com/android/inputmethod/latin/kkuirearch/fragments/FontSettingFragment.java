/*
 * Shows the keyboard's font choices as a grid of tiles and records the chosen font in the default
 * shared preferences. The tile list is loaded from a JSON file in app-private storage, merged with
 * the fixed built-in tiles, and written back after each change, so selection flags and user-added
 * fonts persist. Taps go through the click listener, which either selects a font or, in delete
 * mode, removes a user-added one. New fonts come back from the font picker through
 * onActivityResult and are inserted just before the add tile. The adapter and the click listener
 * both index the same mFontList by grid position, so list order is display order.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.kkuirearch.FontPickerActivity;
import com.android.inputmethod.latin.kkuirearch.extras.TypefaceCache;
import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.views.TouchGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.billing.BillingUtils;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every tile is a ThemeItem whose type field takes one of the GRID_TYPE_* codes below, and that
 * code picks both the rendering in the adapter and the action in the click listener.
 */
public class FontSettingFragment extends BaseFragment {
    	/*	
	 * font item type
	 *    0     ) 默认字体选项
	 *    1     ) 添加字体引导
	 *    2     ) 删除自定义字体
	 *    3     ) 应用内置字体
	 *    4     ) 应用外用户自定义字体
	 *    5     ) 选取字体的路径
	 */
	
	public static final int GRID_TYPE_DEFAULT = 0;
	public static final int GRID_TYPE_ADD = 1;
	public static final int GRID_TYPE_DELETE = 2;
	public static final int GRID_TYPE_FONT_BUILDIN = 3;
	public static final int GRID_TYPE_FONT_FROM_APP = 4;
	public static final int GRID_TYPE_FONT_FROM_FILE = 5;
	
	public static final int MAX_FONT_LIST_SIZE = 1;
	/**
	 * Upper bound on user-added fonts (app and file types together); the add tile refuses to open
	 * the picker once getCustomizedFontCount reaches it.
	 */
	public static final int MAX_FONT_LIST_PRIME_SIZE=30;
	
	/**
	 * Request code for the picker activity; onActivityResult acts only on this code.
	 */
	public static final int CODE_FONT_PICK = 2001;	
	public static final String FONT_LIST_FILE = "font_list_file_new_ui_setting_1";	
	/**
	 * Three preference keys describe the active font together: a flag for whether any custom font
	 * is on, a JSON-serialized ThemeItem for built-in or app fonts, and a file path for file
	 * fonts; each selection path sets the one it uses and nulls the other.
	 */
	public static final String PREF_KEY_SELECT_FONT_FILE = "pref_key_select_font_file";
	public static final String PREF_KEY_USE_APP_FONT = "pref_key_use_app_font";
	public static final String PREF_KEY_USE_CUSTOM_FONT = "pref_key_use_custom_font";
	public static final String TAG_FONT_ITEM = "font_item";
	

    private TouchGridView mGridView;
    private FontGridViewAdapter mGridViewAdapter;
    private ArrayList<ThemeItem> mFontList;
    /**
     * While true, user-added tiles show a delete badge and tapping one removes it; a tap on any
     * other tile, on empty grid space or the back key clears it.
     */
    private boolean mIsInDeleteMode = false; 
    
    /**
     * Readable without an instance; reports false until some selection has stored true under the
     * custom-font key.
     */
    public static boolean isCustomFontEnable(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREF_KEY_USE_CUSTOM_FONT, false);
	}
	
   public FontSettingFragment(){
	   super();
	   // Starts non-null so the helpers' null checks are not the only guard before the list is
	   // loaded.
	   mFontList = new ArrayList<ThemeItem>();
   }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The list must be loaded before the adapter is built, since getCount and getView read
    	// mFontList directly.
    	getFontListFromFile();
    	View finalView = inflater.inflate(R.layout.fragment_font_setting, container, false);
    	mGridView = (TouchGridView) finalView.findViewById(R.id.font_gridview);
    	mGridViewAdapter = new FontGridViewAdapter();
    	mGridView.setAdapter(mGridViewAdapter);
    	mGridView.setOnItemClickListener(new FontItemClickListener());
    	mGridView.setOnNoItemClickListener(new TouchGridView.OnNoItemClickListener() {
			
			@Override
			public void onNoItemClick() {
				// Tapping empty grid space only leaves delete mode; it never changes the
				// selection.
				if (mIsInDeleteMode) {
					mIsInDeleteMode = false;
					mGridViewAdapter.notifyDataSetChanged();
				}
			}
		});
        return finalView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
		case CODE_FONT_PICK:
			if (resultCode == Activity.RESULT_OK && data != null) {
				ThemeItem fontItem = (ThemeItem) data.getSerializableExtra(TAG_FONT_ITEM);
				// Inserting at the add tile's index pushes the add tile one place right, so new
				// fonts stay before it; e.g. with the add tile at index 5 the new font lands at 5
				// and the add tile moves to 6.
				int appendIndex = getAppendFontPostion();
				mFontList.add(appendIndex, fontItem);
				setSelectedItem(appendIndex);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// App fonts are stored as the whole item in JSON, file fonts only by path; the
				// other key is cleared so only one source is active.
				if (fontItem.type == GRID_TYPE_FONT_FROM_APP) {
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).commit();
					String fontItemStr = new Gson().toJson(fontItem);
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, fontItemStr).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
				} else if (fontItem.type == GRID_TYPE_FONT_FROM_FILE) {
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, fontItem.fontPath).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, null).commit();
				}
				// The first user-added font must make the delete tile appear, so this runs before
				// the adapter refresh and the save.
				showOrHideDeleteItem();
				mGridViewAdapter.notifyDataSetChanged();
        		saveFontListToFile();
			}
			break;

		default:
			break;
		}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Marks exactly one item selected and clears all others; an index at or past the end leaves
	 * every flag untouched.
	 */
	private void setSelectedItem(int selectedIndex) {
		if (mFontList == null || mFontList.isEmpty() || selectedIndex >= mFontList.size()) {
			return;
		}
		for (int i = 0; i < mFontList.size(); i++) {
			ThemeItem item = mFontList.get(i);
			if (i == selectedIndex) {
				item.selected = true;
			} else {
				item.selected = false;
			}
		}
	}
    
    /**
     * Returns the add tile's index; with no add tile, or an empty list, new items go to the front
     * at index 0.
     */
    private int getAppendFontPostion() {
		if (mFontList == null || mFontList.isEmpty()) {
			return 0;
		}
		for (int i = 0; i < mFontList.size(); i++) {
			ThemeItem item = mFontList.get(i);
			if (item.type == GRID_TYPE_ADD) {
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Identity is fontPath compared without case, so a built-in already present in the saved list
	 * is not added twice.
	 */
	private boolean isFontItemInList(ThemeItem data) {
		if (mFontList == null || mFontList.isEmpty() || data == null) {
			return false;
		} 
		for (int i = 0; i < mFontList.size(); i++) {
			if (mFontList.get(i).fontPath.equalsIgnoreCase(data.fontPath)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one app or file font exists; built-in and default tiles can never be
	 * deleted.
	 */
	private boolean isRemoveableFontAvaiable() {
		if (mFontList == null || mFontList.isEmpty()) {
			return false;
		} 
		for (int i = 0; i < mFontList.size(); i++) {
			ThemeItem item = mFontList.get(i);
			if (item.type == GRID_TYPE_FONT_FROM_APP || item.type == GRID_TYPE_FONT_FROM_FILE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts the same two types, used for the picker limit.
	 */
	private int getCustomizedFontCount() {
		if (mFontList == null || mFontList.isEmpty()) {
			return 0;
		} 
		int count = 0;
		for (int i = 0; i < mFontList.size(); i++) {
			ThemeItem item = mFontList.get(i);
			if (item.type == GRID_TYPE_FONT_FROM_APP || item.type == GRID_TYPE_FONT_FROM_FILE) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Keeps at most one delete tile: it is appended at the end, after the add tile, when a
	 * removable font exists and none is present, and the first one is removed, with delete mode
	 * switched off, when none remain.
	 */
	private void showOrHideDeleteItem() {
		if (mFontList == null || mFontList.isEmpty()) {
			return;
		} 
		if (isRemoveableFontAvaiable()) {
			for (int i = 0; i < mFontList.size(); i++) {
				ThemeItem item = mFontList.get(i);
				if (item.type == GRID_TYPE_DELETE) {
					return;
				}
			}
			ThemeItem delItem = new ThemeItem();
			delItem.type = GRID_TYPE_DELETE;
			delItem.selected = false;
			// Empty strings keep the placeholder serializable and comparable in isFontItemInList
			// without null fields.
			delItem.fontPath = "";
			delItem.name = "";
			delItem.packageName = "";
			mFontList.add(delItem);
		} else { //没有自定义字体了
			// No removable fonts means there is nothing delete mode could act on, so it is forced
			// off before the tile is removed.
			mIsInDeleteMode = false;
			for (int i = 0; i < mFontList.size(); i++) {
				ThemeItem item = mFontList.get(i);
				if (item.type == GRID_TYPE_DELETE) {
					mFontList.remove(i);
					return;
				}
			}
		}
	}
	
    private void getFontListFromFile() {
    	Gson gson = new Gson();
    	// Cleared first so a missing or unreadable file leaves an empty list, which the built-in
    	// merge below then fills.
    	mFontList.clear();
    	try {
			// Reads the whole file in chunks of up to 10240 bytes and joins them before parsing,
			// since the JSON may be larger than one chunk; any failure is printed and skipped.
			FileInputStream fin = getActivity().openFileInput(FONT_LIST_FILE);
			StringBuffer buffer = new StringBuffer("");
			byte[] buffers = new byte[10240];
			while (true) {
				int len = fin.read(buffers);
				if (len == -1) {
					break;
				}
				buffer.append(new String(buffers, 0, len));
			}
			mFontList = gson.fromJson(buffer.toString(),
					new TypeToken<List<ThemeItem>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	//添加内置字体
    	ArrayList<ThemeItem> buildInItems = getBuildinFontList();
    	// Non-add tiles are each inserted at index 0, which reverses their order, while the add
    	// tile is appended; on an empty list this yields Default, Bernardo Moda, CaviarDreams,
    	// Pacifico, Windsong, then the add tile.
    	for (int i = 0; i < buildInItems.size(); i++) {
			ThemeItem item = buildInItems.get(i);
			if (!isFontItemInList(item)) {
				if (item.type == GRID_TYPE_ADD) {
					mFontList.add(mFontList.size(), item);
				} else {
					mFontList.add(0, item);
				}
			}
		}
    	// Restores the delete tile's presence to match whatever custom fonts the saved file held.
    	showOrHideDeleteItem();
	}
    
    private void saveFontListToFile() {
    	Gson gson = new Gson();
    	// The whole list is saved, including built-ins, the add and delete tiles and selection
    	// flags, so the next load restores the same order and selection.
    	String itemListStr = gson.toJson(mFontList);
    	try {
			FileOutputStream fout = getActivity().openFileOutput(FONT_LIST_FILE,
					Context.MODE_PRIVATE);
			byte[] bytes = itemListStr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
    
	/**
	 * Builds fresh tile objects on each call; of those created, only Windsong, Pacifico,
	 * CaviarDreams, Bernardo Moda, Default and the add tile are put in the returned list.
	 */
	private ArrayList<ThemeItem> getBuildinFontList() {
		ArrayList<ThemeItem> itemList = new ArrayList<ThemeItem>();

		ThemeItem defaultItem = new ThemeItem();
		defaultItem.type = GRID_TYPE_DEFAULT;
		defaultItem.name = "Default";
		// Default starts selected so a first run, with no saved file, shows a selection.
		defaultItem.selected = true;
		defaultItem.fontPath = "";
		defaultItem.packageName = getActivity().getPackageName();

		ThemeItem font1 = new ThemeItem();
		font1.type = GRID_TYPE_FONT_BUILDIN;
		font1.name = "CaviarDreams";
		font1.selected = false;
		font1.fontPath = "fonts/caviardreams.ttf";
		font1.packageName = getActivity().getPackageName();
		
		ThemeItem font2 = new ThemeItem();
		font2.type = GRID_TYPE_FONT_BUILDIN;
		font2.name = "Pacifico";
		font2.selected = false;
		font2.fontPath = "fonts/pacifico.ttf";
		font2.packageName = getActivity().getPackageName();
		
		ThemeItem font3 = new ThemeItem();
		font3.type = GRID_TYPE_FONT_BUILDIN;
		font3.name = "Windsong";
		font3.selected = false;
		font3.fontPath = "fonts/windsong.ttf";
		font3.packageName = getActivity().getPackageName();
		
		ThemeItem font4 = new ThemeItem();
		font4.type = GRID_TYPE_FONT_BUILDIN;
		font4.name = "Pompiere";
		font4.selected = false;
		font4.fontPath = "fonts/pompiere.ttf";
		font4.packageName = getActivity().getPackageName();
		
		ThemeItem font5 = new ThemeItem();
		font5.type = GRID_TYPE_FONT_BUILDIN;
		font5.name = "BubblerOne";
		font5.selected = false;
		font5.fontPath = "fonts/bubblerone.ttf";
		font5.packageName = getActivity().getPackageName();
		
		ThemeItem font6 = new ThemeItem();
		font6.type = GRID_TYPE_FONT_BUILDIN;
		font6.name = "Inglobal";
		font6.selected = false;
		font6.fontPath = "fonts/inglobal.ttf";
		font6.packageName = getActivity().getPackageName();

		ThemeItem font7 = new ThemeItem();
		font7.type = GRID_TYPE_FONT_BUILDIN;
		font7.name = "Bernardo Moda";
		font7.selected = false;
		font7.fontPath = "fonts/bernardomoda.ttf";
		font7.packageName = getActivity().getPackageName();
		
		ThemeItem addItem = new ThemeItem();
		addItem.type = GRID_TYPE_ADD;
		addItem.name = "";
		addItem.selected = false;
		// This string is the add tile's identity for the duplicate check, not a path that gets
		// loaded.
		addItem.fontPath = "R.drawable.icon_add";
		addItem.packageName = "";

		
		itemList.add(font3);
		itemList.add(font2);
		itemList.add(font1);
		itemList.add(font7);
		itemList.add(defaultItem);
		itemList.add(addItem);

		return itemList;
	}
	
	final class FontItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Position maps straight to the list index because the adapter shows mFontList in
			// order with no filtering.
			ThemeItem fontItem = mFontList.get(position);
			switch (fontItem.type) {
			case GRID_TYPE_DEFAULT: // 默认字体选项
				// On non-removable tiles a tap in delete mode only exits that mode, so no
				// selection happens by accident.
				if (mIsInDeleteMode) {
					mIsInDeleteMode = false;
					mGridViewAdapter.notifyDataSetChanged();
				} else {
					setSelectedItem(position);
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, null).commit();
					mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				}
				break;
			case GRID_TYPE_ADD: // 添加字体引导
				if (mIsInDeleteMode) {
					mIsInDeleteMode = false;
					mGridViewAdapter.notifyDataSetChanged();
				} else {
					final int maxCount = getCustomizedFontCount();
					if (maxCount>0) {
						getActivity();
						BillingUtils.checkPurchase();
					}
					// Counted after the check above, so a full list shows a warning instead of
					// opening the picker.
					if (getCustomizedFontCount() >= MAX_FONT_LIST_PRIME_SIZE){
						Toast.makeText(getActivity(), R.string.font_max_size_warning, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(),
								FontPickerActivity.class);
						// Started from the parent fragment, so the CODE_FONT_PICK result is
						// delivered to the parent rather than straight to this fragment.
						getParentFragment().startActivityForResult(intent, CODE_FONT_PICK);
					}
				}
				break;
			case GRID_TYPE_DELETE: // 删除自定义字体
				// The delete tile toggles the mode, and turns it on only when something removable
				// exists; the adapter refresh redraws the badges either way.
				if (mIsInDeleteMode) {
					mIsInDeleteMode = false;
				} else {
					if (isRemoveableFontAvaiable()) {
						mIsInDeleteMode = true;
					}
				}
				mGridViewAdapter.notifyDataSetChanged();
				break;
			case GRID_TYPE_FONT_BUILDIN: // 应用内置字体
				if (mIsInDeleteMode) {
					mIsInDeleteMode = false;
					mGridViewAdapter.notifyDataSetChanged();
				} else {
					setSelectedItem(position);
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).commit();
					String fontItemStr = new Gson().toJson(fontItem);
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, fontItemStr).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
					mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				}
				break;
			case GRID_TYPE_FONT_FROM_APP: // 应用外用户自定义字体
				if (mIsInDeleteMode) {
					// Deleting the active font falls back to index 0, which is Default in a list
					// built by the merge above, and clears all three preference keys.
					if (fontItem.selected) {
						setSelectedItem(0);
						pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).commit();
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putString(PREF_KEY_USE_APP_FONT, null).commit();
					}
        			// After the removal, positions of later tiles shift down by one; the refresh
        			// below keeps the grid in step with the list.
        			mFontList.remove(position);
        			if (!isRemoveableFontAvaiable()) {
						mIsInDeleteMode = false;
					}
        			// Removes the delete tile once the last custom font is gone.
        			showOrHideDeleteItem();
        			mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				} else {
					setSelectedItem(position);
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).commit();
					String fontItemStr = new Gson().toJson(fontItem);
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, fontItemStr).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
					mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				}
				break;
			case GRID_TYPE_FONT_FROM_FILE: // 选取字体路径
				if (mIsInDeleteMode) {
					if (fontItem.selected) {
						setSelectedItem(0);
						pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, false).commit();
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putString(PREF_KEY_SELECT_FONT_FILE, null).commit();
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
								.putString(PREF_KEY_USE_APP_FONT, null).commit();
					}
        			mFontList.remove(position);
        			if (!isRemoveableFontAvaiable()) {
						mIsInDeleteMode = false;
					}
        			showOrHideDeleteItem();
        			mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				} else {
					// File fonts store only their path, and the JSON key is cleared so that
					// readers of the preferences see one active source.
					setSelectedItem(position);
					pref.edit().putBoolean(PREF_KEY_USE_CUSTOM_FONT, true).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_SELECT_FONT_FILE, fontItem.fontPath).commit();
					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
							.putString(PREF_KEY_USE_APP_FONT, null).commit();
					mGridViewAdapter.notifyDataSetChanged();
	        		saveFontListToFile();
				}
				break;
			default:
				break;
			}
		}
	}
		
	/**
	 * Draws each tile straight from mFontList, reading mIsInDeleteMode for badges, so every change
	 * to either needs notifyDataSetChanged.
	 */
	final class FontGridViewAdapter extends BaseAdapter {
		
		@Override
        public final int getCount() {
            return mFontList.size();
        }

        @Override
        public final Object getItem(final int position) {
            // Returns the position itself, not the ThemeItem; callers look items up in mFontList
            // instead.
            return position;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View convertView, 
                final ViewGroup parent) {
        	ThemeItem fontItem = mFontList.get(position);
        	View contentView = convertView;
            // Recycled views keep the state of their last tile, which is why badges, text and
            // background are reset below before the type-specific setup.
            if (contentView == null) {
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_font_setting, null);
            }
            TextView previewView = (TextView) contentView.findViewById(R.id.font_preview);
            ImageView selectedIndicator = (ImageView) contentView.findViewById(R.id.selected_indicator);
            ImageView deleteIndicator = (ImageView) contentView.findViewById(R.id.delete_indicator);
            ImageView buyIndicator = (ImageView) contentView.findViewById(R.id.buy_indicator);
            deleteIndicator.setVisibility(View.GONE);
            buyIndicator.setVisibility(View.GONE);
            previewView.setText(R.string.font_preview_text);
            previewView.setBackgroundResource(R.drawable.font_setting_show_shape);
            if (fontItem.type == GRID_TYPE_DEFAULT) {
			    previewView.setTypeface(Typeface.DEFAULT);
			} else if(fontItem.type == GRID_TYPE_ADD) {
				previewView.setText("");
				previewView.setBackgroundResource(R.drawable.icon_add);
				if (getCustomizedFontCount()>0) {
				    getActivity();
				    BillingUtils.checkPurchase();
				}
			} else if(fontItem.type == GRID_TYPE_DELETE) {
				previewView.setText("");
				previewView.setBackgroundResource(R.drawable.icon_delete);
			} else if (fontItem.type == GRID_TYPE_FONT_BUILDIN) {
				Typeface typeface = TypefaceCache.loadTypeface(getActivity(), fontItem.packageName, fontItem.fontPath);
				if (typeface != null) {
					previewView.setTypeface(typeface);
				}
			} else if (fontItem.type == GRID_TYPE_FONT_FROM_APP){
				if(mIsInDeleteMode){
					deleteIndicator.setVisibility(View.VISIBLE);
				}
				Typeface typeface = TypefaceCache.loadTypeface(getActivity(), fontItem.packageName, fontItem.fontPath);
				if (typeface != null) {
					previewView.setTypeface(typeface);
				}
			} else if (fontItem.type == GRID_TYPE_FONT_FROM_FILE){
				if(mIsInDeleteMode){
					deleteIndicator.setVisibility(View.VISIBLE);
				}
				// File fonts pass no package, so the path alone locates the font.
				Typeface typeface = TypefaceCache.loadTypeface(getActivity(), null, fontItem.fontPath);
				if (typeface != null) {
					previewView.setTypeface(typeface);
				}
			}
            if (fontItem.selected) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.GONE);
            }
            TextView nameView = (TextView) contentView.findViewById(R.id.font_name);
            // Default and built-in tiles show their names; add and delete tiles have empty names,
            // so they show no label.
            nameView.setText(fontItem.name);
            return contentView;
        }
	}
	
	@Override
    public boolean onBackPressed() {
        // Back first leaves delete mode and is consumed; only outside delete mode does the base
        // class handle it.
        if (mIsInDeleteMode) {
        	mIsInDeleteMode = false;
			mGridViewAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onBackPressed();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here and the page end in onPause use the same tab title, so each visible
		// period is reported as one page view.
		MobclickAgent.onPageStart(getString(R.string.font_tab));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.font_tab));
	}
}

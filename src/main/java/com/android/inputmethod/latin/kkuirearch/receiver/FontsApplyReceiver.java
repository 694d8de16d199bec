/*
 * Imports fonts from another installed package when a broadcast names that package in the extra
 * keyboard_fonts_apply_from. It reads the saved font list (JSON of ThemeItem) from a private file,
 * opens the other package's context, and adds each .ttf under its assets/fonts folder that is not
 * already listed, placing it in front of the "add" tile. The list is then written back to the same
 * file and the setup activity is started with from_FontApply set. Without the extra the receiver
 * does nothing.
 */
package com.android.inputmethod.latin.kkuirearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontsApplyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent
                .getStringExtra("keyboard_fonts_apply_from");
        if (from != null) {
            Gson gson = new Gson();
            ArrayList<ThemeItem> fontLocalCardInfoList;
            FileInputStream in = null;
            String fileContent = null;
            // The file is read in 10 KB chunks and joined before being parsed as a whole.
            byte[] buffer = new byte[10240];
            try {
                in = context.openFileInput("font_list_file_new_ui_setting_1");
                StringBuffer content = new StringBuffer("");
                int readLength = -1;
                while ((readLength = in.read(buffer)) != -1) {
                    content.append(new String(buffer, 0, readLength));
                }
                fileContent = content.toString();
                // An empty file makes Gson return null, and a missing file throws
                // FileNotFoundException, which this IOException catch handles; both end in the
                // empty list created below.
                fontLocalCardInfoList = gson.fromJson(fileContent,
                        new TypeToken<List<ThemeItem>>() {
                        }.getType());
            } catch (IOException e) {
                fontLocalCardInfoList = null;
            }

            if (fontLocalCardInfoList == null) {
                fontLocalCardInfoList = new ArrayList<ThemeItem>();
            }
            Context remotePackageContext = null;
            try {
                // If the named package is not installed, the receiver returns before writing the
                // file or starting the activity.
                remotePackageContext = context
                        .createPackageContext(
                                from,
                                Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            AssetManager remoteAssetManager = remotePackageContext.getAssets();

            try {
                // The index is found once, before the loop, so each new font goes to the same slot
                // and pushes earlier ones right: with [A, ADD] and files a.ttf and b.ttf the list
                // becomes [A, a, ADD], then [A, b, a, ADD].
                int index = findSelectedFontIndex(fontLocalCardInfoList);
                String[] files = remoteAssetManager.list("fonts");
                for(String file : files) {
                    if(file.toLowerCase().endsWith(".ttf")) {
                        ThemeItem item = new ThemeItem();
                        item.fontPath = "fonts/" + file;
                        // The suffix check ignores case and ".ttf" has the same length in any
                        // case, so "Roboto.TTF" gives the name "Roboto".
                        item.name = file.substring(0, file.length() - ".ttf".length());
                        item.packageName = from;
                        item.type = FontSettingFragment.GRID_TYPE_FONT_FROM_APP;
                        // The match is on fontPath only, ignoring case, so a font whose file name
                        // is already listed from another package is skipped.
                        if(!containsFont(fontLocalCardInfoList, item)) {
                            fontLocalCardInfoList.add(index, item);
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // The list is written back even when listing the assets failed, so the file always
            // holds a valid JSON array afterwards.
            String jsonStr = gson.toJson(fontLocalCardInfoList);
            try {
                FileOutputStream out = context.openFileOutput(
                        "font_list_file_new_ui_setting_1", Context.MODE_PRIVATE);
                out.write(jsonStr.getBytes());
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            Intent i = new Intent();
            i.setClassName(context, KKEmojiSetupActivity.class.getName());
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("from_FontApply", true);
            context.startActivity(i);
        }
    }
    
    /**
     * Returns the position of the first GRID_TYPE_ADD item, or 0 when the list is empty or has no
     * such item, in which case new fonts go to the front.
     */
    private static int findSelectedFontIndex(ArrayList<ThemeItem> list) {
        int index = 0;
        if (list == null || list.isEmpty()) 
            return index;
        for(int i = 0; i < list.size(); i++) {
            ThemeItem item = list.get(i);
            if (item.type == FontSettingFragment.GRID_TYPE_ADD) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Linear scan comparing fontPath case-insensitively; a null or empty list never contains the
     * item.
     */
    private static boolean containsFont(ArrayList<ThemeItem> list, ThemeItem item) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i=0; i < list.size(); i++) {
            if (list.get(i).fontPath.equalsIgnoreCase(item.fontPath)) {
                return true;
            }
        }
        return false;
    }
}

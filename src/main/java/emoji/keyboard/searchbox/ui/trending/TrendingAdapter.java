/*
 * Adapter that pages through a keyword list PAGE_SIZE at a time and turns a page position into a
 * list index with wrap-around. Its package-visible fields are filled from outside: keywords and
 * imageUrls match by index, pageCount bounds showNextPage, and contentWidth caps the text width.
 * getView binds each row's keyword and, for hot rows, loads the image with Glide.
 */
package emoji.keyboard.searchbox.ui.trending;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of trending keywords. A keyword with an image URL at its index is a hot one and
 * shows the image beside it.
 */
public class TrendingAdapter extends BaseAdapter {

    private static final int PAGE_SIZE = 10;

    public enum ItemType {
        HOT, NORMAL
    }

    Context context;
    List<String> keywords = new ArrayList<String>();
    List<String> imageUrls = new ArrayList<String>();
    int itemWidth;
    int contentWidth;
    int pageCount;
    int currentPage;

    public TrendingAdapter(Context context) {
        this.context = context;
    }

    private int getIndex(int position) {
        // Wraps past the end of the list: with 25 keywords, page 2 and position 7 give (20 + 7) %
        // 25 = 2. Callers check that keywords is non-empty first, because a zero size would throw.
        return (currentPage * PAGE_SIZE + position) % keywords.size();
    }

    /**
     * The keyword at the position of the current page, offset by offset keywords.
     */
    public String getKeyword(int position, int offset) {
        return keywords.isEmpty() ? null : keywords.get(getIndex(position + offset));
    }

    public ItemType getItemType(int position) {
        // -1 stands for an empty list. It keeps getIndex from running and makes the row NORMAL, as
        // does a missing or empty URL.
        int index = keywords.isEmpty() ? -1 : getIndex(position);
        return (index >= 0 && index < imageUrls.size() && !TextUtils.isEmpty(imageUrls.get(index)))
                ? ItemType.HOT : ItemType.NORMAL;
    }

    public void showNextPage() {
        if (pageCount > 0) {
            // Cycles back to page 0 after the last page. With pageCount 0, nothing changes.
            currentPage = (currentPage + 1) % pageCount;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Rows left from the current page, capped at PAGE_SIZE and floored at 0. For example, 25
        // keywords give 10, 10 and 5 rows for pages 0 to 2.
        return Math.max(0, Math.min(PAGE_SIZE, keywords.size() - currentPage * PAGE_SIZE));
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position, 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_trending_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.search_trending_text);
        ImageView icon = (ImageView) convertView.findViewById(R.id.search_trending_icon);
        text.setText(getKeyword(position, 0));
        if (contentWidth > 0) {
            text.setMaxWidth(contentWidth);
        }
        if (getItemType(position) == ItemType.HOT) {
            icon.setVisibility(View.VISIBLE);
            // Reached only for HOT rows, so the index is known to have a URL.
            Glide.with(context).load(imageUrls.get(getIndex(position))).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Lists category names, each paired with a count looked up by that name in a map, all set in the
 * bundled Lato-Regular font. The name array fixes the row count and order, and the map only
 * supplies the numbers. getView reuses recycled rows through a ViewHolder.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.np.sharable.R;

import java.util.HashMap;

public class RemoteDeviceItemListAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    String[] itemArray;
    HashMap<String, Integer> itemMap;
    Context mContext;

    Typeface SHARABLE_CUSTOM_FONT = null;

    /**
     * The font is loaded from assets once here and applied to both text views on every bind.
     */
    public RemoteDeviceItemListAdapter(Context context, String[] categoryNames,
            HashMap<String, Integer> categoryCount) {
        mContext = context;
        itemMap = categoryCount;
        itemArray = categoryNames;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // set custom font
        SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Lato-Regular.ttf");
    }

    @Override
    public int getCount() {
        return itemArray.length;
    }

    @Override
    public Object getItem(int position) {
        return itemArray[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_public_file_row, null);

            mHolder.itemType = (TextView) convertView
                    .findViewById(R.id.item_type_name);
            mHolder.itemCount = (TextView) convertView
                    .findViewById(R.id.item_count);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        String tagName = itemArray[position];
        mHolder.itemType.setTypeface(SHARABLE_CUSTOM_FONT);
        mHolder.itemCount.setTypeface(SHARABLE_CUSTOM_FONT);
        mHolder.itemType.setText(tagName);
        // The count is looked up by the displayed name, so "Music" mapped to 12 shows "12". A name
        // missing from the map gives a null Integer, which String.valueOf turns into the text
        // "null".
        mHolder.itemCount.setText("" + String.valueOf(itemMap.get(tagName)));

        return convertView;
    }

    /**
     * Holds the two text views found once when a row is inflated.
     */
    private class ViewHolder {
        TextView itemType;
        TextView itemCount;
    }
}

/*
 * Binds one row per date string in dateArray. Each row shows the date, a count read from the
 * fragment's static imageCountMap for that date, and a nested ListView whose adapter is built from
 * the beans that imageMap holds under the same date. The date array drives getCount and getItem,
 * while both maps are only looked up by key, so each date needs an entry in both for its row to
 * fill.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.TransferDetailsOfMusicAndContactsFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TransferDetailsMusicListAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter replaces the context seen by every instance, including the
	 * nested adapters built from it in getView.
	 */
	public static  Context context;
	private static String TAG="ADAPTER";
	String [] dateArray;
	 public LinkedHashMap<String, ArrayList<TransfersScreenBean>> imageMap; 
	View.OnClickListener mClickListener;
	Typeface SHARABLE_CUSTOM_FONT=null;
	LayoutInflater inflator;
	private View.OnLongClickListener onLongClickListener;


 

	public  TransferDetailsMusicListAdapter(Context mContext,String[] dateArray,
			LinkedHashMap<String, ArrayList<TransfersScreenBean>> imageMap2, View.OnClickListener clickListener) {
		this.dateArray=dateArray;
		this.context=mContext;
		imageMap=imageMap2;
		this.mClickListener= clickListener;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font is loaded once per adapter and applied to both text views on every bind.
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
	}
	
	@Override
	public int getCount() {
		return dateArray.length;
	}

	@Override
	public Object getItem(int position) {
		return dateArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
	
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		getItemViewType(position);
		// A fresh holder is built on every call, but it is replaced by the tagged one when a row
		// is recycled.
		ViewInfo holder = new ViewInfo();
		if (convertView == null) {
			 convertView = inflator.inflate(R.layout.device_share_item_row, null);
			 holder.dateMonth = (TextView)convertView.findViewById(R.id.dateMonth);
			   holder.imageCount = (TextView)convertView.findViewById(R.id.imageCount);
			   holder.imageGrid =(ListView)convertView.findViewById(R.id.imageGrid);
			 
			convertView.setTag(holder);
				
				} else {
					holder = (ViewInfo) convertView.getTag();
				}
		String date=dateArray[position];
		
		holder.dateMonth.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.imageCount.setTypeface(SHARABLE_CUSTOM_FONT);
		
		holder.dateMonth.setText(date);
		// String.valueOf turns a date with no count in the map into the text "null".
		holder.imageCount.setText(""+String.valueOf(TransferDetailsOfMusicAndContactsFragment.imageCountMap.get(date)));
		
		// A date label containing "(" hides both the date and the count, leaving only the nested
		// list visible.
		boolean isLatest=date.contains("(");
		
		holder.dateMonth.setVisibility(isLatest ? View.GONE : View.VISIBLE);
		holder.imageCount.setVisibility(!isLatest ? View.VISIBLE : View.GONE);
		
		// A new nested adapter is created on every bind, so a recycled row never keeps the
		// previous date's items.
		holder.imageGrid.setAdapter(new TransferDetailsMusicAdapter(context,imageMap.get(date),mClickListener));
          
		return convertView;
	
	}

	 public class ViewInfo {
	        TextView dateMonth;
	        ListView imageGrid;
		    TextView imageCount;
	        TextView year;
	}


	/**
	 * Only the map is replaced and dateArray stays as it was, so the existing dates still decide
	 * which keys each row looks up.
	 */
	public void setList(LinkedHashMap<String, ArrayList<TransfersScreenBean>> itemList) {
           imageMap=itemList;
	}

	
	

}

/*
 * Feeds a list of ResolveInfo entries into a list view. Each row is inflated from a layout that
 * holds an icon and a label. It shows the entry's icon and label and carries a ViewHolder tag
 * holding the position it currently displays. getCount reports 0 until setItems supplies a list.
 * Every newly inflated row gets the same click listener, so the tag's position is what tells the
 * rows apart.
 */
package com.evrotia.goscreenlock.theme.typeplan.animation;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.typeplan.AppConfig;
import com.evrotia.goscreenlock.theme.typeplan.R;

import java.util.List;

public final class ShareTargetAdapter extends BaseAdapter {
	private List mValueList = null;
	private Context mContext = null;
	LayoutInflater mInflater = null;
	private android.view.View.OnClickListener mListener = null;
	
	/**
	 * Clears the supplied list itself, not just the reference, so the caller's list is emptied
	 * too; afterwards getCount reports 0.
	 */
	public void release() {
		if (mValueList != null) {
			mValueList.clear();
			mValueList = null;
		}
		mContext = null;
		mInflater = null;
		mListener = null;
	}
	
	public ShareTargetAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setClickListener(android.view.View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show up
	 * here.
	 */
	public void setItems(List items) {
		mValueList = items;
	}
	
	public int getCount() {
		return mValueList == null ? 0 : mValueList.size();
	}

	public Object getItem(int position) {
		if (AppConfig.DEBUG) {
			Log.d("adapter", "mValueList : " + mValueList.size());
		}
		// Out-of-range positions return null instead of throwing, e.g. position 3 of a three-item
		// list.
		return position < 0 || position >= mValueList.size() ? null : mValueList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;
		RelativeLayout rl = null;

		// A recycled row keeps the listener and background it was given when it was inflated.
		if (convertView != null) {
			view = rl = (RelativeLayout) convertView;
		} else {
			AbsListView.LayoutParams rowParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			rl = (RelativeLayout) mInflater.inflate(
					R.layout.my_radiobuttion_with_icon, null);
			rl.setLayoutParams(rowParams);
			rl.setBackgroundResource(R.drawable.row_setting_selector);
			view = rl;

			// Set only on fresh rows, so a listener set later reaches only rows inflated after
			// that.
			rl.setOnClickListener(mListener);
		}

		ResolveInfo ri = (ResolveInfo) mValueList.get(position);
		//设置内容
		Drawable appIcon = ri.loadIcon(mContext.getPackageManager());
		((ImageView) rl.findViewById(R.id.radiobutton_icon)).setImageDrawable(appIcon);

		TextView tView = (TextView) rl.findViewById(R.id.text_value);
		String title = ri.loadLabel(mContext.getPackageManager()).toString();
		tView.setText(title);
		tView.setTextSize(15.0f);
		tView.setMinimumHeight(22);
		
		// Five specific package names replace the loaded label with a string resource; any other
		// package keeps its system label.
		String pacageName = ri.activityInfo.applicationInfo.packageName;
		
       if(pacageName.equals("com.sina.weibo")){
        tView.setText(mContext.getResources().getString(R.string.share_sina));
       }else if(pacageName.equals("com.tencent.WBlog")){
		tView.setText(mContext.getResources().getString(R.string.share_tenctent));
       }else if(pacageName.equals("com.tencent.mm")){
       tView.setText(mContext.getResources().getString(R.string.share_wei_xin));
       }else if(pacageName.equals("com.android.mms")){
       tView.setText(mContext.getResources().getString(R.string.share_sms));
       }else if(pacageName.equals("com.android.email")){
       tView.setText(mContext.getResources().getString(R.string.share_mail));
       }

		

	    // 70 is the fallback used if the lookup in the try block throws.
	    int itemHeigh = 70;
	    
	    try {
	    	itemHeigh = mContext.getResources().getDimensionPixelSize(R.dimen.commom_dialog_item_heigh);
		} catch (Exception e) {
		}
	   
	    itemHeigh = mContext.getResources().getDimensionPixelSize(R.dimen.commom_dialog_item_heigh);
	
	    // The row height is applied as a minimum to the inner line layout, when the row has one,
	    // and to the row itself.
	    View linelayout = view.findViewById(R.id.linelayout);
	    if(linelayout != null) {
	    	linelayout.setMinimumHeight(itemHeigh);
	    }
	    
		 view.setMinimumHeight(itemHeigh);
		 view.requestLayout();
		 view.invalidate();
		 
		//设置tag
		   if (view.getTag()!= null)
			    ((ViewHolder) view.getTag()).position = position;
		   else {
		    // On first use a row gets a new holder; on reuse the branch above updates the existing
		    // holder's position, so the tag always matches the row's current item.
		    ViewHolder holder = new ViewHolder();
		    holder.position = position;      
		    view.setTag(holder);
		   }
		
		return view;
	}
}

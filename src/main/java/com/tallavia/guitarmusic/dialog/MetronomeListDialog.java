/*
 * Shows a generic bottom list picker: the caller passes a title and an opaque payload, fills rows
 * with setItems and registers a listener. A tap first reports the index, the item and the payload
 * to the listener, then marks only that row selected and redraws, so its check icon shows. An
 * empty title hides the whole title bar. Although the list is typed as KeyedItem, the adapter and
 * click handler cast every entry to ListItem.
 */
package com.tallavia.guitarmusic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavia.guitarmusic.R;
import com.garvorio.base.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class MetronomeListDialog extends Dialog {
	public static interface KeyedItem{
		String getKey();
	}
	public static interface ItemSelectListener{
		
		/**
		 * payload is the object given to the constructor, returned unchanged so one listener can
		 * tell its callers apart.
		 */
		void onItemSelected(int index, KeyedItem item, Object payload);
	}
	
	public static class ListItem implements KeyedItem{
		private String key;
		private String text;
		/**
		 * Drives the check icon; each item click sets it on the tapped row and clears it on every
		 * other row.
		 */
		public boolean selected;
		
		public ListItem(String key, String text){
			this.key = key;
			this.text = text;
		}
		
		public String getText() {
			return text;
		}

		@Override
		public String getKey() {
			return key;
		}
	}
	
	/**
	 * Caches a row's label and icon views as the row's tag, so recycled rows skip findViewById.
	 */
	class ListItemHolder{
		TextView labelView;
		ImageView selectIconView;
	}
	
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click handler reads items by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Any entry that is not a ListItem fails this cast with ClassCastException.
			ListItem item = (ListItem)items.get(position);
			if (view == null){
				view = inflater.inflate(R.layout.metro_list_dialog_item, null);
				ListItemHolder _holder = new ListItemHolder();
				_holder.selectIconView = (ImageView)view.findViewById(R.id.selectIcon);
				_holder.labelView = (TextView)view.findViewById(R.id.textView);
				view.setTag(_holder);
			}
			ListItemHolder holder = (ListItemHolder)view.getTag();
			holder.labelView.setText(item.getText());
			
			if (item.selected)
				holder.selectIconView.setVisibility(View.VISIBLE);
			else holder.selectIconView.setVisibility(View.GONE);
				
			return view;
		}
		
	}
	
	private TextView titleTv;
	private View titleLayout;
	private ListView listView;
	private View cancelBtn;
	/**
	 * Starts empty so the adapter can report zero rows before setItems is called.
	 */
	private List<KeyedItem> items = new ArrayList<KeyedItem>();
	/**
	 * Set in the constructor; getView needs it before any row can be inflated.
	 */
	LayoutInflater inflater;
	private ListAdapter adapter = new ListAdapter();
	private ItemSelectListener listener;
	private Object payload;
	
	public MetronomeListDialog(Context context, String title, Object payload) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		
		this.payload = payload;
		
		setContentView(R.layout.metro_listdialog);
		
		initWindow(context);
		
		getWindow().setGravity(Gravity.BOTTOM);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		titleTv = (TextView)findViewById(R.id.title);
		titleLayout = findViewById(R.id.titleLayout);
		if (TextUtils.isEmpty(title))
			titleLayout.setVisibility(View.GONE);
		else titleTv.setText(title);
		
		listView = (ListView)this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The listener runs before the flags are updated, so during the callback the
				// selected flags still show the previous choice.
				if (listener != null)
					listener.onItemSelected(position, items.get(position), payload);
				for (int i = 0; i < items.size(); i++){
					ListItem item = (ListItem)items.get(i);
					if (i == position)
						item.selected = true;
					else item.selected = false;
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}
	
	private void initWindow(Context context) {
		// 获取屏幕信息
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
		
		lp.dimAmount = 0.1f;
		//设置Window flag
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	
	/**
	 * Keeps the caller's list itself, not a copy, and refreshes. With fewer than 8 items the list
	 * is sized to fit: CommonUtil.dip2px of 60 per item plus one per gap between rows, e.g. 3
	 * items gives dip2px(180)+2. With 8 or more items the layout's own height is kept.
	 */
	public void setItems(List<KeyedItem> items){
		this.items = items;
		this.adapter.notifyDataSetChanged();
		if (items.size() < 8)
			listView.getLayoutParams().height = CommonUtil.dip2px(getContext(), 60*items.size())+items.size()-1;
	}
	
	public void setOnItemSelectListener(ItemSelectListener listener){
		this.listener = listener;
	}
}

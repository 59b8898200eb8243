/*
 * Bottom-anchored dialog as wide as the screen, showing a list of key/value items with an optional
 * title and a cancel button. The adapter reads the dialog's current data list and shows only each
 * item's value. A tap passes the position, that item and the dialog's tag to the registered
 * listener. setData swaps the list and shrinks the list view to fit when there are fewer than
 * eight items.
 */
package com.garvorio.base.dialog;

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
import android.widget.ListView;
import android.widget.TextView;

import com.garvorio.base.R;
import com.garvorio.base.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {

	public View cancelBtn;
	public ListView listView;
	
	/**
	 * Only the value is displayed; the key travels with the item to the click listener.
	 */
	public interface ListDialogData {
		String getKey();
		String getValue();
	}
	
	public interface OnListDialogItemClickListener {
		void onClick(int position,ListDialogData data,Object tag);
	}
	
	static public class ListDialogDataImpl implements ListDialogData {
		public String key;
		public String value;
		public ListDialogDataImpl(String key ,String value){
			this.key = key;
			this.value = value;
		}
		@Override
		public String getKey() {
			return key;
		}
		@Override
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Opaque object handed back unchanged on each click, letting one listener tell dialogs apart.
	 */
	public Object tag;
	public LayoutInflater inflater;
	/**
	 * Replaced by setData; the adapter reads this field on every call, so a new list shows after
	 * the notify.
	 */
	public List<ListDialogData> data = new ArrayList<ListDialogData>();
	public TextView titleTv;
	public View titleLayout;
	public OnListDialogItemClickListener listener;
	
	public class ListDialogAdapter extends BaseAdapter {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			// Returns null; the click handler indexes data directly instead.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call without reusing convertView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(
					R.layout.sltz_base_listdialog_item, null);
			((TextView)view.findViewById(R.id.textView)).setText(data.get(position).getValue());
			return view;
		}
	}
	
	public ListDialogAdapter adapter = new ListDialogAdapter();

	/**
	 * The context must be an Activity or the cast throws; the window width is set to the display
	 * width.
	 */
	private void fullScreen(Context context) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		getWindow().setAttributes(lp);
	}

	/**
	 * Does no view setup, so listView, titleTv and the adapter binding stay null and setData or
	 * reInit would fail; those need the titled constructor.
	 */
	public ListDialog(Context context, int theme) {
		super(context, theme);
	}

	public ListDialog(Context context,String title, Object tag) {
		super(context, R.style.Theme_Dialog_From_Bottom);
		this.tag = tag;
		setContentView(R.layout.sltz_base_listdialog);
		fullScreen(context);
		getWindow().setGravity(Gravity.BOTTOM);// 设置显示位置
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		titleTv = (TextView) findViewById(R.id.title);
		titleLayout = findViewById(R.id.titleLayout);
		// A null or empty title hides the whole title area.
		if(TextUtils.isEmpty(title)){
			titleLayout.setVisibility(View.GONE);
		}else{
			titleTv.setText(title);
		}
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onClick(position, data.get(position),ListDialog.this.tag);
				}
			}
		});
		cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Resets tag, title and listener and empties the list; fill it afterwards with setData.
	 */
	public void reInit(String title,String hint,OnListDialogItemClickListener listener,Object tag){
		this.tag = tag;
		titleTv.setText(title);
		setData(new ArrayList<ListDialogData>());
		setOnListDialogItemClickListener(listener);
	}

    public void showLoading(String message) {

    }

	public void setData(List<ListDialogData> data) {
		this.data = data;
		adapter.notifyDataSetChanged();
		// Below eight rows the height becomes 60 dp per row plus one pixel per gap between rows:
		// three items give dip2px(180) + 2, and an empty list gives 0. Eight or more leave the
		// height as it was.
		if(data.size()<8){
			listView.getLayoutParams().height = CommonUtil.dip2px(getContext(),data.size()*60)+Math.max(data.size()-1, 0);
		}
	}
	
	public void setOnListDialogItemClickListener(OnListDialogItemClickListener listener){
		this.listener = listener;
	}
	
}

/*
 * Shows report rows built from string maps, reusing the history-track row layout but binding only
 * plate, start and end text and showing an expand drawable on the play icon. A tap on that icon
 * passes code 1 and the row position to the PagerSelect callback instead of opening anything
 * itself.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.interfas.PagerSelect;
import com.ln.datangwulian.R;

import java.util.List;
import java.util.Map;

/**
 * 车辆报表列表适配器
 */
@SuppressWarnings("deprecation")
public class ReportAdapter extends BaseAdapter {

	// 数据列表
	private final List<Map<String, String>> listHistory;
	// 布局填充器
	private LayoutInflater infater;
	// ViewHolder
	private ViewHolder holder;

	/**
	 * Receives result(1, position) for each tap on a row's expand icon.
	 */
	private PagerSelect pagerSelect;

	public ReportAdapter(Context context, List<Map<String, String>> listHistory , PagerSelect pagerSelect) {
		
		this.listHistory = listHistory;
		infater = LayoutInflater.from(context);
		this.pagerSelect = pagerSelect;
	}

	@Override
	public int getCount() {
		return listHistory.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Map<String, String> item = listHistory.get(position);

		if (convertView == null) {
			// The shared layout also holds index and delete views, which this adapter never looks
			// up, so they keep whatever the layout defines.
			convertView = infater.inflate(R.layout.layout_history_track, parent, false);

			holder = new ViewHolder();
			holder.textViewPlant = (TextView) convertView.findViewById(R.id.layout_history_textview_plant);
			holder.textViewStar = (TextView) convertView.findViewById(R.id.layout_history_textview_starttime);
			holder.textViewEnd = (TextView) convertView.findViewById(R.id.layout_history_textview_endtime);
			holder.imageViewPlay = (ImageView) convertView.findViewById(R.id.layout_history_imageview_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textViewPlant.setText(item.get("plant"));
		holder.textViewStar.setText(item.get("starDate"));
		holder.textViewEnd.setText(item.get("endDate"));
		// Set on every bind, so every row, new or recycled, shows the expand drawable.
		holder.imageViewPlay.setImageResource(R.drawable.sl_btn_expand);
		holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is final and captured, so the callback gets the index bound in this
				// call; a recycled view gets a new listener with its new index.
				pagerSelect.result(1, position);
			}
		});

		return convertView;
	}

	final class ViewHolder {
		private TextView textViewPlant;
		private TextView textViewStar;
		private TextView textViewEnd;
		private ImageView imageViewPlay;

	}
}

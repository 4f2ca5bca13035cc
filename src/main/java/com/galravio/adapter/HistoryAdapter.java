/*
 * Lists saved history-track queries and opens the track screen for one when its row or play icon
 * is tapped. A tap goes to intentPath, which builds a cache key from plate, start and end; if the
 * application's mapPath already holds that key it starts the path activity at once, otherwise
 * getHistory sends a request over TCP, stores the returned track array under the same key and then
 * starts the activity. The delete icon removes the row from the shared list in place.
 */
package com.galravio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.menu.PathActivity;
import com.activity.menu.zh.ZHPathActivity;
import com.galravio.application.TSApplication;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LogSwitch;
import com.ln.datangwulian.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆历史轨迹查询适配器
 */
public class HistoryAdapter extends BaseAdapter {

	// 数据列表
	private final List<Map<String, String>> listHistory;
	// 布局填充器
	private LayoutInflater infater;
	// 上下文
	private final Context context;
	// ViewHolder
	private ViewHolder holder;
	// 当前类名
	private final String TAG;

	/**
	 * Created anew in each getHistory call and used from inside its own callback to send the
	 * request packet.
	 */
	private SocketTCP socketTCP;

	/**
	 * One dialog for all requests: built in the constructor, shown by getHistory and dismissed
	 * after a reply is handled.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Source of the shared path cache mapPath, the plate-to-vehicle map and the user's server
	 * entry.
	 */
	private TSApplication application;

	public HistoryAdapter(Context context, List<Map<String, String>> listHistory , TSApplication application) {
		this.application = application;
		this.context = context;
		this.listHistory = listHistory;
		TAG = getClass().getSimpleName();
		infater = LayoutInflater.from(context);

		// 实例化进度条
		dialog = new ProgressDialog(context);
		// 设置进度条不能被取消
		dialog.setCancelable(false);
	}

	@Override
	public int getCount() {
		return listHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Captured as final so the click listeners below open this row's data; they are set again
		// on every bind, so a recycled view always points at its current row.
		final Map<String, String> item = listHistory.get(position);

		if (convertView == null) {
			convertView = infater.inflate(R.layout.layout_history_track, parent, false);

			holder = new ViewHolder();
			holder.textViewPlant = (TextView) convertView.findViewById(R.id.layout_history_textview_plant);
			holder.textViewIndex = (TextView) convertView.findViewById(R.id.layout_history_textview_index);
			holder.textViewStar = (TextView) convertView.findViewById(R.id.layout_history_textview_starttime);
			holder.textViewEnd = (TextView) convertView.findViewById(R.id.layout_history_textview_endtime);
			holder.imageViewPlay = (ImageView) convertView.findViewById(R.id.layout_history_imageview_play);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.layout_history_imageview_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener on each bind removes the position this view now shows; later rows shift
		// up and notifyDataSetChanged rebinds them.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listHistory.remove(position);
				notifyDataSetChanged();
			}
		});
		holder.textViewPlant.setText(item.get("plant"));
		holder.textViewIndex.setText(item.get("amount"));
		holder.textViewStar.setText(item.get("starDate"));
		holder.textViewEnd.setText(item.get("endDate"));

		holder.imageViewPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentPath(item);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentPath(item);
			}
		});

		return convertView;
	}

	@SuppressWarnings("deprecation")
	private void intentPath(Map<String, String> map) {

		String plant = map.get("plant");
		String starDate = map.get("starDate");
		String endDate = map.get("endDate");

		// The key is plain concatenation, e.g. plate A1 with start S and end E gives A1SE;
		// getHistory builds the same key, so a track cached there is found here next time.
		String path = plant + starDate + endDate;
		// 判断条件是否满足
		if (application.mapPath != null) {
			// 判断是否查看过
			if (application.mapPath.get(path) == null) {
				// 未查看过，请求后台获取数据
				getHistory(plant, starDate, endDate);
			} else {

				Intent intent = null;

				// Any language other than zh opens PathActivity and Chinese opens ZHPathActivity;
				// both receive the cache key, not the track itself.
				if (!"zh".equals(Locale.getDefault().getLanguage())) {

					intent = new Intent(context, PathActivity.class);
				} else {

					intent = new Intent(context, ZHPathActivity.class);
				}
				// 向意图添加路径和车牌
				intent.putExtra("path", path);
				intent.putExtra("plant", plant);
				context.startActivity(intent);
			}
		} else {
			// mapPath 为空，请求后台获取数据
			getHistory(plant, starDate, endDate);
		}
	}

	// 获取历史轨迹
	private void getHistory(final String plantNo, final String start, final String end) {
		// 设置进度条显示信息
		dialog.setMessage("Loading");
		// 设置进度条不能被取消
		dialog.setCancelable(false);
		// 显示进度条
		dialog.show();
		// 根据车牌号从application获取车辆ID
		String vehicleNo = application.vehicleMaps.get(plantNo);

		// 构造数据包
		final byte[] send = new MakeBytes(application).historyPkg(vehicleNo, start, end);
		System.out.println(new FormaterByte().toHexString(send));
		// 获取服务器地址
		String server = null;
		// If the server entry is missing, the exception is logged and server stays null when
		// passed to SocketTCP.
		try {
			server = application.objectUser.getString("server");
		} catch (Exception e) {
			LogSwitch.e(TAG, "onClick", "Exception", e);
		}
		// 发送数据包
		socketTCP = new SocketTCP(server, new SocketResult() {

			@Override
			public void result(int result, byte[] data) {
				// The callback acts by code: 0 sends the prepared packet, 32 carries reply data to
				// parse, and 1 turns the dialog into a cancelable failure message; other codes do
				// nothing.
				if (result == 0) {
					socketTCP.sendMsg(send);
				} else if (result == 32) {
					// 获取Socket返回数据
					byte[] msg = new MakeBytes(application).getMsg(data);
					// 解析返回数据
					try {
						// The reply body is decoded as GBK before JSON parsing; a parse error is
						// logged and the dialog is still dismissed after the catch.
						String jsonString = new String(msg, "GBK");
						JSONObject jsonObject = new JSONObject(jsonString);
						// 判断查询是否成功
						if (jsonObject.getString("Result").equals("1")) {

							// Only a Result of 1 caches the track and opens the screen; any other
							// result just closes the dialog.
							JSONArray jsonArray = jsonObject.getJSONArray("VehHistorical");
							String path = plantNo + start + end;
							// 将路径保存到application里
							if (application.mapPath == null) {
								// The cache map is created on the first successful reply, which is
								// why intentPath checks it for null.
								application.mapPath = new HashMap<>();
							}
							application.mapPath.put(path, jsonArray);
							// 跳转到历史轨迹展示界面
							Intent intent = null;

							if (!"zh".equals(Locale.getDefault().getLanguage())) {

								intent = new Intent(context, PathActivity.class);
							} else {

								intent = new Intent(context, ZHPathActivity.class);
							}
							// 向意图添加路径和车牌
							intent.putExtra("path", path);
							intent.putExtra("plant", plantNo);
							context.startActivity(intent);
						}
					} catch (Exception e) {
						LogSwitch.e(TAG, "result", "Exception", e);
					}
					// 关闭进度条
					dialog.dismiss();
				} else if (result == 1) {
					// 如果加载轨迹信息失败，提示信息
					dialog.setMessage("Load Fail");
					// 设置进度条能被取消
					dialog.setCancelable(true);
				}

			}
		});

	}

	final class ViewHolder {
		private TextView textViewPlant;
		private TextView textViewIndex;
		private TextView textViewStar;
		private TextView textViewEnd;
		private ImageView imageViewPlay;
		private ImageView ivDelete;

	}
}

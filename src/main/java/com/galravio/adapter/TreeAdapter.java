/*
 * Shows a tree of vehicle groups and vehicles as a flat Android list, with checkboxes, expand and
 * collapse, search filtering and a popup of actions for each vehicle. The constructor flattens the
 * root node into allsCache, which holds every node, and alls, which holds the rows shown; expand,
 * collapse and level passes rebuild alls from allsCache. A background thread wakes every 3 seconds
 * and, while application.isUpDate is set, recolours vehicle icons from application.onLineCar.
 * Checking a row checks its whole subtree and rebuilds application.allPlate. The information entry
 * opens a progress dialog and a TCP exchange that logs in, asks for vehicle detail and shows the
 * parsed JSON in a dialog, guarded by a 30-second timer.
 */
package com.galravio.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.menu.HistoryActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.interfas.PagerSelect;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.ln.datangwulian.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TreeAdapter extends BaseAdapter {

	/**
	 * Every node in depth-first order from the root. Each filter pass rebuilds alls from this
	 * list, so its order decides the row order. clearAll sets it to null, and that ends the
	 * refresh loop in upDate.
	 */
	private List<Node> allsCache = new ArrayList<Node>();
	/**
	 * The nodes currently listed. getCount, getItem and getView all index into it, so a row
	 * position means a place in this list and changes whenever the list is rebuilt.
	 */
	private List<Node> alls = new ArrayList<Node>();
	private Context context;
	private LayoutInflater lif;
	private TreeAdapter treeAdapter = this;
	/**
	 * -1 means no arrow image was set; getView leaves the arrow view's image unchanged while
	 * either value is still -1.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	private int num = 0;
	private TSApplication application;
	private int positionTemp = 0;
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private ViewHolder holder = null;
	private SocketTCP socketTCP = null;
	private AlertDialog dialogState = null;
	private ProgressDialog dialog = null;
	private PopupWindow popupWindow;
	private PagerSelect pagerSelect = null;
	/**
	 * Position of the leaf row that a click last marked with its item flag, or -1; a second click
	 * on the same row clears it again.
	 */
	private int currentPosition = -1;
	/**
	 * vehicleID is looked up in showRalInfo and sent in the detail request; vehID is overwritten
	 * with each bound row's car ID.
	 */
	private String vehicleID, vehID = "";
	/**
	 * Set from the tapped row's more-button tag before the popup opens, and read by every popup
	 * action and by the detail dialog title.
	 */
	private String plate;// 查询详细的车牌
	private List<Node> nodes = null;
	private JSONObject jsonObject = null;
	private StringBuffer buffer = null;

	/**
	 * application.isUpDate is set to true before upDate starts, so the refresh thread begins
	 * posting at once. Any exception during setup is caught without action.
	 */
	public TreeAdapter(Context context, Node rootNode,
			TSApplication application, PagerSelect pagerSelect) {
		try {
			this.context = context;
			this.lif = LayoutInflater.from(context);
			this.application = application;
			this.pagerSelect = pagerSelect;
			this.application.isUpDate = true;
			// After flattening, both lists hold every node, so all rows are listed until a level
			// or collapse pass narrows alls.
			addNode(rootNode);
			this.notifyDataSetChanged();
			upDate();
		} catch (Exception e) {

		}
	}

	/** 递归调用把所有节点添加到list里面 */
	private void addNode(Node node) {
		alls.add(node);
		allsCache.add(node);
		if (node != null && !node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				addNode(node.getChildren().get(i));
			}
		} else {
			return;
		}
	}

	private int getCarNums(Node parentNode) {
		this.num += parentNode.getNums();
		if (parentNode.isLeaf()) {
			List<Node> children = parentNode.getChildren();
			for (Node child : children) {

				getCarNums(child);
			}
		}
		return this.num;
	}

	private int getNums(Node parentNode) {
		this.num += parentNode.getNums();
		if (!parentNode.isLeaf()) {
			List<Node> children = parentNode.getChildren();
			for (Node child : children) {

				getNums(child);
			}
		}
		return this.num;
	}

	/** 递归设置节点及其所有子节点的选中状态 */
	private void checkNode(Node node, boolean isSelect) {
		node.setChecked(isSelect);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isSelect);
		}
	}

	/** 返回被选中的节点 */
	private List<Node> getSeletedNodes() {
		nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (node.isChecked()) {
				nodes.add(node);
			}
		}
		notifyDataSetChanged();
		return nodes;
	}

	/** 返回被选中的叶子节点 */
	private List<Node> getSeletedNodesChilder() {
		nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (node.isChecked() && node.isLeaf()) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/** 过滤被折叠的节点 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (!node.isParentCollapsed() || node.isRoot()) {
				alls.add(node);
			} else {
				// Header nodes keep their icon. Every other hidden node starts grey and takes a
				// status icon only when onLineCar has a non-empty entry for its car ID.
				if (node.getIcon() != R.drawable.icon_head) {
					node.setIcon(R.drawable.ic_gray_car);
					// onLineCar maps a car ID to a key, and that key plus "slpeck" looks up the
					// status: "0" gives the parking icon, "1" the normal icon, and anything else
					// the warning icon.
					String strCarID = application.onLineCar.get(node.getCarID());
					if (strCarID != null && strCarID.length() > 0) {
						if (application.onLineCar.get(strCarID + "slpeck")
								.equals("0")) {
							node.setIcon(R.drawable.ic_car_parking);
						} else if (application.onLineCar.get(strCarID + "slpeck")
								.equals("1")) {
							node.setIcon(R.drawable.ic_car);
						} else {
							node.setIcon(R.drawable.ic_car_warn);
						}
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置节点展开图标
	 * 
	 * @param resExpanded
	 *            展开时图标id
	 * @param resCollapsed
	 *            折叠时图标id
	 */
	public void setExpandedCollapsedIcon(int resExpanded, int resCollapsed) {
		this.expandedIcon = resExpanded;
		this.collapsedIcon = resCollapsed;
	}

	/**
	 * 按级别展开节点
	 * 
	 * */
	public void setExpandLevel(final int level) {
		// Rebuilds the visible list on the main thread, where the list reads it, in the order of the
		// calls (the search resets 3, 2, 1). Nodes above the level are expanded, nodes
		// at the level are listed collapsed, and deeper ones are left out. For example, with level
		// 1, level-0 nodes are expanded, level-1 nodes are shown collapsed, and level 2 and below
		// are hidden.
		handlerRefresh.post(new Runnable() {
			@Override
			public void run() {
				try {
					alls.clear();
					for (int i = 0; i < allsCache.size(); i++) {
						Node node = allsCache.get(i);
						if (node.getLevel() <= level) {
							if (node.getLevel() < level) {
								node.setExpanded(true);
							} else {
								node.setExpanded(false);
							}
							alls.add(node);
						}
					}
					notifyDataSetChanged();
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * Handler() binds to the looper of the thread that builds the adapter. setExpandLevel posts
	 * its runnables here; a message only redraws the list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			notifyDataSetChanged();
		}
	};

	/**
	 * 
	 * 节点展开收缩事件
	 * 
	 * @param position 点击的行
	 */
	private boolean ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		if (n != null) {
			if (n.isLeaf()) {
				return true;
			}
			n.setExpanded(!n.isExpanded());
			filterNode();
			notifyDataSetChanged();
		}
		return false;
	}

	// 禁用第一个item
	@Override
	public boolean isEnabled(int position) {
		if (position == 0) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 定时刷新车辆在线状态图标
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (allsCache != null) {
				for (int i = 0; i < allsCache.size(); i++) {
					Node node = allsCache.get(i);
					if (node.getIcon() == R.drawable.icon_head) {
						continue;
					}
					if (node.isRoot()) {
						continue;
					}
					// Grey is the default when onLineCar has no entry, or an empty one, for this
					// car ID.
					node.setIcon(R.drawable.ic_gray_car);
					String strCarID = application.onLineCar.get(node.getCarID());
					if (strCarID != null && strCarID.length() > 0) {
						if (application.onLineCar.get(strCarID + "slpeck")
								.equals("0")) {
							// 停车
							node.setIcon(R.drawable.ic_car_parking);
						} else if (application.onLineCar.get(strCarID + "slpeck")
								.equals("1")) {
							// 正常
							node.setIcon(R.drawable.ic_car);
						} else {
							// 报警
							node.setIcon(R.drawable.ic_car_warn);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	// 根据界面的Item号来进行车辆的更新
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is inflated and its child views looked up only once; a recycled row takes its
		// holder back from the tag.
		if (convertView == null) {
			convertView = lif.inflate(R.layout.vehicle_item_list, null);
			holder = new ViewHolder();
			holder.chbSelect = (CheckBox) convertView
					.findViewById(R.id.item_vehicle_list_checkbox);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_other);
			holder.layout_other = (LinearLayout) convertView
					.findViewById(R.id.layout_other);
			holder.layout_divider = (LinearLayout) convertView
					.findViewById(R.id.myDivider);
			// Attached once per inflated view. It reads the node from the checkbox tag set at bind
			// time, so a recycled row acts on the node currently bound to it.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCheakBox(v);
				}
			});
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.vehicle_item_img);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.vehicle_item_text);
			holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
			holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a leaf, performClick toggles the checkbox before its listener runs, so
				// tapping a vehicle row flips its check and runs selectCheakBox with the new
				// state. currentPosition and the item flag are toggled alongside.
				boolean isLeaf = ExpandOrCollapse(position);
				positionTemp = position;
				if (isLeaf) {
					if (currentPosition == position) {
						alls.get(position).setItem(false);
						currentPosition = -1;
						v.findViewById(R.id.item_vehicle_list_checkbox)
								.performClick();
					} else {
						currentPosition = position;
						alls.get(position).setItem(true);
						v.findViewById(R.id.item_vehicle_list_checkbox)
								.performClick();
					}
					notifyDataSetChanged();
				}
			}
		});

		if (position < alls.size()) {
			Node node = alls.get(position);
			if (node != null) {
				holder.chbSelect.setTag(node);
				holder.chbSelect.setChecked(node.isChecked());
				// An icon of -1 means the node has no icon.
				if (node.getIcon() == -1) {
					holder.ivIcon.setVisibility(View.GONE);
				} else {
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.ivIcon.setImageResource(node.getIcon());

				}

				holder.tvText.setText(node.getCarPlate());
				// Plate and car ID are joined by ':', and the click handler keeps split[0], the
				// text before the first colon, as the plate.
				holder.ivMore.setTag(node.getCarPlate() + ":" + node.getCarID());
				// 弹出层
				holder.ivMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String[] split = v.getTag().toString().split(":");
						plate = split[0];
						popup();
						popupWindow.showAsDropDown(v);
					}

					// Builds a new focusable PopupWindow on each tap. The background drawable is
					// what lets a touch outside dismiss it. Each entry reads the plate field when
					// it is clicked.
					private void popup() {
						View view = LayoutInflater
								.from(context)
								.inflate(R.layout.dialog_chose, null, false);
						popupWindow = new PopupWindow(view,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, true);
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						// 设置背景
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
						TextView info = (TextView) view
								.findViewById(R.id.textViewVehicle_information);
						TextView monitor = (TextView) view
								.findViewById(R.id.textViewVehicle_monitoring);
						TextView brak = (TextView) view
								.findViewById(R.id.textViewVehicle_braking_state);
						TextView tracking = (TextView) view
								.findViewById(R.id.textViewVehicle_tracking);
						info.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showRalInfo(plate);

							}
						});
						monitor.setVisibility(View.GONE);
						monitor.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						});
						// Opens the history screen for the plate shown in the popup.
						brak.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final Intent intent = new Intent(context,
										HistoryActivity.class);
								intent.putExtra("plate", plate);
								context.startActivity(intent);

							}
						});

						// Opens the tracking screen for the same plate.
						tracking.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										BNDemoMainActivity.class);
								intent.putExtra("plate", plate);
								context.startActivity(intent);

							}
						});

					}
				});
				// 叶子节点不显示展开图标 非车辆图标的除外
				if (node.isLeaf()) {
					holder.ivExEc.setVisibility(View.GONE);
					holder.ivMore.setVisibility(View.VISIBLE);
					// A leaf showing one of the four vehicle icons keeps the more button. Any
					// other leaf gets the expand arrow and an invisible more button, the same as a
					// group.
					if (node.getIcon() == R.drawable.ic_car
							|| node.getIcon() == R.drawable.ic_car_parking
							|| node.getIcon() == R.drawable.ic_gray_car
							|| node.getIcon() == R.drawable.ic_car_warn) {
					} else {
						holder.ivExEc.setVisibility(View.VISIBLE);
						holder.ivMore.setVisibility(View.INVISIBLE);
						if (node.isExpanded()) {
							if (this.expandedIcon != -1) {
								holder.ivExEc.setImageResource(expandedIcon);
							}
						} else {
							if (this.collapsedIcon != -1) {
								holder.ivExEc.setImageResource(collapsedIcon);
							}
						}
					}
				} else {
					holder.ivExEc.setVisibility(View.VISIBLE);
					holder.ivMore.setVisibility(View.INVISIBLE);
					if (node.isExpanded()) {
						if (this.expandedIcon != -1) {
							holder.ivExEc.setImageResource(expandedIcon);
						}
					} else {
						if (this.collapsedIcon != -1) {
							holder.ivExEc.setImageResource(collapsedIcon);
						}
					}
				}

				// 根据级别设置左边距
				convertView.setPadding(node.getLevel() * 35, 0, 3, 0);
				// Rows are already indented by level * 35 pixels (level 2 gives 70). The detail
				// layout is hidden unless this is the clicked row, its car ID is not "myGroup" and
				// its item flag is set.
				vehID = alls.get(position).getCarID();

				// 先关闭Item中明细界面
				if (position != currentPosition || vehID.equals("myGroup")
						|| alls.get(position).isItem() == false) {
					holder.linearLayout.setVisibility(View.GONE);
				}
			} else {
				// A null node shrinks the row to 0 by 0.
				convertView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			}

			// layout_other is shown only on the last row, and only when that row is a leaf.
			if (position == (alls.size() - 1) && alls.get(position).isLeaf()) {
				holder.layout_other.setVisibility(View.VISIBLE);
			} else {
				holder.layout_other.setVisibility(View.GONE);
			}

			// 车辆信息模糊查询
			Boolean matchesSearch = node
					.getCarPlate()
					.toLowerCase(Locale.getDefault())
					.contains(
							application.searchCar.toLowerCase(Locale
									.getDefault()));
			// The match is a case-insensitive containment test in the default locale, and an empty
			// searchCar matches every plate. && binds before ||, so a row is hidden when the
			// search is non-empty and the plate does not match, or when it is row 0. For example,
			// searchCar "ab" matches plate "XAB12".
			if (!"".equals(application.searchCar) && !matchesSearch || position == 0) {// 搜索不匹配或第一个Item时，不显示任何内容
				holder.chbSelect.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.tvText.setVisibility(View.GONE);
				holder.ivExEc.setVisibility(View.GONE);
				holder.ivMore.setVisibility(View.GONE);
				holder.layout_divider.setVisibility(View.GONE);
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				holder.chbSelect.setVisibility(View.VISIBLE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.tvText.setVisibility(View.VISIBLE);
				// Holds the text of the row most recently bound as visible.
				TSApplication.lastName = holder.tvText.getText().toString();
				holder.layout_divider.setVisibility(View.VISIBLE);

				// Here the more button is shown again only for a leaf with the normal car icon;
				// other rows keep the visibility set earlier.
				if (node.isLeaf() && node.getIcon() == R.drawable.ic_car) {
					holder.ivMore.setVisibility(View.VISIBLE);
				}

				// While a search is active, group rows without a vehicle icon are hidden, so only
				// matching vehicles remain.
				if ("".equals(application.searchCar) == false && // 当前搜索不为空
						node.isLeaf() == false && // 不是车辆就隐藏组
						node.getIcon() != R.drawable.ic_car &&
						node.getIcon() != R.drawable.ic_gray_car &&
						node.getIcon() != R.drawable.ic_car_parking &&
						node.getIcon() != R.drawable.ic_car_warn) {
					holder.chbSelect.setVisibility(View.GONE);
					holder.ivIcon.setVisibility(View.GONE);
					holder.tvText.setVisibility(View.GONE);
					holder.ivExEc.setVisibility(View.GONE);
					holder.ivMore.setVisibility(View.GONE);
					holder.layout_divider.setVisibility(View.GONE);
					convertView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public CheckBox chbSelect;
		ImageView ivIcon, ivExEc, ivMore;
		TextView tvText;
		public LinearLayout linearLayout;
		public LinearLayout layout_other;
		public LinearLayout layout_divider;
		public LinearLayout detailLayout;
		public LinearLayout editLayout;
		public LinearLayout mapLayout;
	}

	// listView 中checkall事件
	private void selectCheakBox(View v) {
		// The checkbox tag carries the bound node. Its checked state goes to the whole subtree,
		// then allPlate is rebuilt and the list is redrawn.
		Node n = (Node) v.getTag();
		checkNode(n, ((CheckBox) v).isChecked());
		selectCarData();
		treeAdapter.notifyDataSetChanged();
	}

	// ----------------------------------------点击进行明细处理---------------------------------------------------
	private SocketResult socketResult = new SocketResult() {
		@Override
		public void result(int code, byte[] data) {
			// Code 0 means connected: log in first. Code 32 carries a GBK payload, where "1"
			// means the request was accepted and the detail request follows, any other non-empty
			// text is the detail JSON, and empty text means no data. Code 33 is a connection
			// failure.
			if (code == 0) {
				// The login packet is built from application state and sent as soon as the
				// connection is reported.
				byte[] btlogin = new MakeBytes(application).loginCenterCompany();
				socketTCP.sendMsg(btlogin);
			} else if (code == 32) {
				byte[] msg;
				try {
					msg = new MakeBytes(application).getMsg(data);
					String msgStr = new String(msg, "GBK");
					// The payload is decoded as GBK before it is compared with "1".
					if (msgStr.equals("1")) {
						// 请求已发送--发送车辆明细操作
						final byte[] btVlcDetail = new MakeBytes(application)
								.getVehicleDetailRealTime(vehicleID);
						socketTCP.sendMsg(btVlcDetail);
					} else {
						if (msgStr.length() > 0) {
							// 调用JSON解析操作
							paresJson(msgStr);
						} else {
							// 关闭SOCKET并通信TCP关闭操作
							socketTCP.close();
							// disDialog returns true only while the progress dialog is still
							// showing, so "no data" is not shown after a cancel or timeout has
							// already closed it.
							if (disDialog()) {
								Toast.makeText(context, "暂无数据",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (UnsupportedEncodingException e) {

				}
			} else if (code == 33) {
				// 连接失败动画清除 并弹出提示框
				dialog.dismiss();
				// The dismiss just above triggers showRalInfo's dismiss listener, which closes the
				// socket.
				Toast.makeText(context,
						context.getString(R.string.Network_timeout),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	// socket
	private void socketLine() {
		// The server address comes from the "CenterTCP" entry of objectUser; if reading it throws,
		// initUrl stays null.
		String initUrl = null;
		try {
			initUrl = application.objectUser.getString("CenterTCP");
		} catch (Exception e) {
		}
		// The timer starts before the socket is created, so the 30-second window counts from
		// before the connection attempt.
		startTimeRun();
		socketTCP = new SocketTCP(initUrl, socketResult);
	}

	// 解析返回数据 JSON
	private void paresJson(String jsonStr) {
		// Collects chosen keys from Basic, State and Alarm in a fixed order, one value per line. A
		// missing object throws JSONException, and parsing stops with whatever was already
		// appended.
		buffer = new StringBuffer();
		try {
			jsonObject = new JSONObject(jsonStr);
			JSONObject Basic = jsonObject.getJSONObject("Basic");

			if (!Basic.isNull("1")) {
				buffer.append(Basic.getString("1") + "\n");
			}
			if (!Basic.isNull("2")) {
				buffer.append(Basic.getString("2") + "\n");
			}
			if (!Basic.isNull("3")) {
				buffer.append(Basic.getString("3") + "\n");
			}
			if (!Basic.isNull("4")) {
				buffer.append(Basic.getString("4") + "\n");
			}
			if (!Basic.isNull("5")) {
				buffer.append(Basic.getString("5") + "\n");
			}
			if (!Basic.isNull("7")) {
				buffer.append(Basic.getString("7") + "\n");
			}
			if (!Basic.isNull("10")) {
				String string = Basic.getString("10");
				// Square brackets are stripped from Basic key "10" before it is appended.
				string = string.replace("[", "");
				string = string.replace("]", "");
				buffer.append(string + "\n");
			}

			/**
			 * ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			 * 车辆状态
			 **/
			JSONObject State = jsonObject.getJSONObject("State");

			if (!State.isNull("1")) {
				buffer.append(State.getString("1") + "\n");
			}
			if (!State.isNull("2")) {
				buffer.append(State.getString("2") + "\n");
			}

			if (!State.isNull("20")) {
				buffer.append(State.getString("20") + "\n");
			}

			if (!State.isNull("21")) {
				buffer.append(State.getString("21") + "\n");
			}

			if (!State.isNull("22")) {
				buffer.append(State.getString("22") + "\n");
			}

			if (!State.isNull("23")) {
				buffer.append(State.getString("23") + "\n");
			}

			if (!State.isNull("24")) {
				buffer.append(State.getString("24") + "\n");
			}

			/**
			 * +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			 * 报警信息
			 **/
			JSONObject Alarm = jsonObject.getJSONObject("Alarm");

			// The alarm line is the label, a colon, then each alarm followed by "、". For example,
			// alarms under keys 1 and 6 give "label:a、b、", and the cut below turns it into
			// "label:a、b".
			buffer.append(context.getString(R.string.fault_or_alarm) + ":"); // 故障或报警

			int tag = 0;

			// Keys 1, 3, 7, 9 and 10 are skipped when absent or JSON null. Keys 6, 34, 35 and 61
			// use has(), so they count even when their value is JSON null.
			if (!Alarm.isNull("1")) {
				tag++;
				buffer.append(Alarm.getString("1") + "、");
			}
			if (!Alarm.isNull("3")) {
				tag++;
				buffer.append(Alarm.getString("3") + "、");
			}
			if (!Alarm.isNull("7")) {
				tag++;
				buffer.append(Alarm.getString("7") + "、");
			}
			if (!Alarm.isNull("9")) {
				tag++;
				buffer.append(Alarm.getString("9") + "、");
			}
			if (!Alarm.isNull("10")) {
				tag++;
				buffer.append(Alarm.getString("10") + "、");
			}
			if (Alarm.has("6")) {
				tag++;
				buffer.append(Alarm.getString("6") + "、");
			}
			if (Alarm.has("34")) {
				tag++;
				buffer.append(Alarm.getString("34") + "、");
			}
			if (Alarm.has("35")) {
				tag++;
				buffer.append(Alarm.getString("35") + "、");
			}
			if (Alarm.has("61")) {
				tag++;
				buffer.append(Alarm.getString("61") + "、");
			}
			// With no alarm found, the "none" string fills the line, so it never ends with a bare
			// label.
			if (tag == 0) {
				buffer.append(context.getString(R.string.is_null) + "、"); // "无"
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String string = buffer.toString();
		// Every "=" becomes ":" so key=value text reads as label: value.
		string = string.replaceAll("=", ":");
		// Every successful parse leaves a trailing "、" from the alarm list, so dropping the last
		// character removes it. The same cut hits whatever the buffer happens to end with when
		// parsing stopped early; an empty buffer (no parse at all) is left as it is.
		if (string.length() > 0) {
			string = string.substring(0, string.length() - 1);
		}
		// Outside a Chinese locale the text is translated by repla; in a Chinese locale only "GPS"
		// is replaced with the system-time string.
		if (!"zh".equals(Locale.getDefault().getLanguage())) {
			string = repla(string);
		} else {
			string = string.replace("GPS",
					context.getString(R.string.system_time));
		}
		// All-zero timestamps are shown as dashes.
		string = string.replace("0-00-00 00:00:00",
				"— — —  —：—：— ");
		// One entry per line; showDialogRelInfo lays them out four to a row.
		String[] split = string.split("\n");

		try {
			showDialogRelInfo(split);
		} catch (Exception e) {

		}
		// Dismissing the progress dialog here also closes the socket through its dismiss listener.
		disDialog();

	}

	// 中文解析
	private String repla(String string) {
		// Replacements run in order, longer phrases before the shorter words inside them. For
		// example, "未使用GPS卫星定位" is replaced before "使用GPS卫星定位" and "定位", and "纬度" before "度".
		// Reordering them would translate fragments of the longer phrases.
		string = string.replaceAll(
				"是否使用GPS卫星定位",
				context.getString(R.string.Whether_to_use_GPS_satellite_positioning));
		string = string
				.replaceAll(
						"未使用GPS卫星定位",
						context.getString(R.string.No_Using_GPS_satellite_positioning));
		string = string.replaceAll("使用GPS卫星定位",
				context.getString(R.string.Using_GPS_satellite_positioning));

		string = string.replaceAll("未知的载荷状态",
				context.getString(R.string.The_unknown_load_condition));
		string = string.replaceAll("车辆油路状态",
				context.getString(R.string.Vehicle_oil_status));
		string = string.replaceAll("车载模块类型",
				context.getString(R.string.Vehicle_module_type));
		string = string.replaceAll("未知模块类型",
				context.getString(R.string.Unknown_module_type));
		string = string.replaceAll("车辆载荷状态",
				context.getString(R.string.Vehicle_load_condition));
		string = string.replaceAll("近光灯状态",
				context.getString(R.string.Dipped_state));
		string = string.replaceAll("远光灯状态",
				context.getString(R.string.High_state));
		string = string.replaceAll("右转向灯状态",
				context.getString(R.string.Right_state));
		string = string.replaceAll("左转向灯状态",
				context.getString(R.string.Left_state));
		string = string.replaceAll("近光灯关", context.getString(R.string.off));
		string = string.replaceAll("远光灯关", context.getString(R.string.off));
		string = string.replaceAll("右转向灯关", context.getString(R.string.off));
		string = string.replaceAll("左转向灯关", context.getString(R.string.off));
		string = string.replaceAll("近光灯开", context.getString(R.string.on));
		string = string.replaceAll("远光灯开", context.getString(R.string.on));
		string = string.replaceAll("右转向灯开", context.getString(R.string.on));
		string = string.replaceAll("左转向灯开", context.getString(R.string.on));

		string = string.replaceAll("车辆制动状态",
				context.getString(R.string.Vehicle_braking_state));
		string = string.replaceAll("未制动", context.getString(R.string.no_brak));
		string = string.replaceAll("GPS时间",
				context.getString(R.string.GPS_time));

		string = string.replaceAll("车辆状态",
				context.getString(R.string.vehicle_status));
		string = string.replaceAll("故障或报警",
				context.getString(R.string.fault_or_alarm));
		string = string.replaceAll("行驶信息",
				context.getString(R.string.travel_information));
		string = string.replaceAll("ACC状态",
				context.getString(R.string.ACC_state));
		string = string.replaceAll("ACC关", context.getString(R.string.ACC_off));
		string = string.replaceAll("ACC开", context.getString(R.string.ACC_on));
		string = string.replaceAll("定位状态",
				context.getString(R.string.Positioning_state));
		string = string.replaceAll("油路正常",
				context.getString(R.string.Vehicle_oil_oil_normal_state));
		string = string.replaceAll("未定位",
				context.getString(R.string.Not_locate));
		string = string.replaceAll("经度", context.getString(R.string.longitude));
		string = string.replaceAll("纬度", context.getString(R.string.latitude));
		string = string.replaceAll("速度", context.getString(R.string.speed));
		string = string.replaceAll("公里", context.getString(R.string.km));
		string = string.replaceAll("小时", context.getString(R.string.hour));
		string = string.replaceAll("方向", context.getString(R.string.direction));
		string = string.replaceAll("里程", context.getString(R.string.mileage));
		string = string.replaceAll("行驶", context.getString(R.string.driving));
		string = string.replaceAll("双模", context.getString(R.string.two_modes));
		string = string.replaceAll("单北斗",
				context.getString(R.string.only_dipper));
		string = string.replaceAll("空车", context.getString(R.string.empty));
		string = string.replaceAll("离线", context.getString(R.string.offline));
		string = string.replaceAll("定位",
				context.getString(R.string.positioning));
		string = string.replaceAll("正常", context.getString(R.string.normal));
		string = string.replaceAll("停车", context.getString(R.string.parking));
		string = string.replaceAll("制动", context.getString(R.string.brak));
		string = string.replaceAll("度", context.getString(R.string.degree));
		return string;
	}

	// 实时信息 折叠数据
	private void showDialogRelInfo(String[] buffer) {
		// setContentView is applied after show(), and it replaces the dialog's default content
		// with the custom layout.
		dialogState = new AlertDialog.Builder(context).create();
		dialogState.setCancelable(true);
		dialogState.show();
		Window windows = dialogState.getWindow();
		windows.setContentView(R.layout.dialog_real);

		TextView textViewReal = (TextView) windows
				.findViewById(R.id.textViewReal); // 实时数据
		// The plate is appended to the title text that the layout already holds.
		textViewReal.setText(textViewReal.getText() + plate);
		TextView textButtonOK = (TextView) windows
				.findViewById(R.id.dialog_real_back_textview);// OK
		LinearLayout lInfo = (LinearLayout) windows
				.findViewById(R.id.dialog_info);

		// Lines are placed four to a row. With 10 lines, rows start at 0, 4 and 8; in the last row
		// buffer[10] throws, the catch hides the text views still empty and the row is added
		// anyway.
		for (int i = 0; i < buffer.length; i = i + 4) {
			LinearLayout linearlayoutItme = (LinearLayout) LayoutInflater.from(
					context).inflate(R.layout.dialog_real_itme, null);
			TextView text1 = (TextView) linearlayoutItme
					.findViewById(R.id.dialog_real_itme_1);

			TextView text2 = (TextView) linearlayoutItme
					.findViewById(R.id.dialog_real_itme_2);

			TextView text3 = (TextView) linearlayoutItme
					.findViewById(R.id.dialog_real_itme_3);

			TextView text4 = (TextView) linearlayoutItme
					.findViewById(R.id.dialog_real_itme_4);

			// Selection is what lets a TextView set to marquee ellipsizing scroll.
			text1.setSelected(true);
			text2.setSelected(true);
			text3.setSelected(true);
			text4.setSelected(true);
			try {
				if (buffer[i] != null) {
					text1.setText(buffer[i]);
				}
				if (buffer[i + 1] != null) {
					text2.setText(buffer[i + 1]);
				}
				if (buffer[i + 2] != null) {
					text3.setText(buffer[i + 2]);
				}
				if (buffer[i + 3] != null) {
					text4.setText(buffer[i + 3]);
				}

				lInfo.addView(linearlayoutItme);
			} catch (Exception e) {
				if (text1.getText().equals("")) {
					text1.setVisibility(View.GONE);
				}
				if (text2.getText().equals("")) {
					text2.setVisibility(View.GONE);
				}
				if (text3.getText().equals("")) {
					text3.setVisibility(View.GONE);
				}
				if (text4.getText().equals("")) {
					text4.setVisibility(View.GONE);
				}

				lInfo.addView(linearlayoutItme);
			}
		}

		textButtonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When ClickFilter.filter() returns true the tap is ignored.
				if (ClickFilter.filter()) {
					return;
				}
				dialogState.dismiss();
			}
		});
	}

	// 开启线程30秒SOCKET计时
	private void startTimeRun() {
		// Each request takes the next number, and its timer message carries that number in arg1.
		// For example, if request 1 and then request 2 start 10 seconds apart, request 1's timer
		// arrives while timeRun is 2 and is dropped.
		final int run = ++timeRun;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.sendMessage(timeHandler.obtainMessage(1, run, 0));
			}
		}).start();
	}

	// the newest request's timer; an older request's timer does nothing
	private int timeRun;

	// 30秒无返回Handler
	private Handler timeHandler = new Handler() {
		// Fires 30 s after every request, even a successful one, and acts for the newest request
		// only. disDialog returns false once the dialog is already gone, so the timeout toast
		// shows only when no answer closed it.
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 != timeRun) {
				return;
			}
			socketTCP.close();
			if (disDialog()) {
				Toast.makeText(context,
						context.getString(R.string.Network_timeout),
						Toast.LENGTH_SHORT).show();

			}
		}
	};

	private Boolean disDialog() {
		// Returns true only when it actually dismissed a showing dialog, which tells callers the
		// request was still waiting.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void upDate() {
		// The loop only sleeps and posts; the icon work runs in handler on the looper it is bound
		// to. It exits at the first check after clearAll.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts while application.isUpDate (the list has focus) until clearAll.
				while (allsCache != null) {
					if (application.isUpDate)
						handler.sendEmptyMessage(0);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 把选中的车辆放入allPlate并通知选中数量
	 */
	private void selectCarData() {
		// allPlate is cleared and then refilled from every checked leaf except "myGroup" entries,
		// keyed by plate, so leaves sharing a plate end up as one entry. For example, checking a
		// group with three distinct vehicles calls pagerSelect.result(-1, 3).
		if (application.allPlate != null) {
			application.allPlate.clear();
		}
		List<Node> seletedNodes = getSeletedNodes();

		for (int j = 0; j < seletedNodes.size(); j++) {
			Node node = seletedNodes.get(j);
			if (node.isLeaf()) {
				if (!"myGroup".equals(node.getCarID())) {
					application.allPlate.put(node.getCarPlate(),
							node.getCarID());
				}
			}
		}
		pagerSelect.result(-1, application.allPlate.size());
	}

	private void showRalInfo(String plateNo) {
		if (ClickFilter.filter()) {
			return;
		}
		// No new request starts while a detail dialog is still open.
		if (dialogState != null && dialogState.isShowing()) {
			return;
		}

		vehicleID = application.vehicleMaps.get(plateNo);

		dialog = ProgressDialog.show(context, null,
				context.getString(R.string.rd_load));
		dialog.setCancelable(true);
		dialog.show();
		// Every way the progress dialog goes away (cancel, timeout or reply) closes the socket
		// through this listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				socketTCP.close();
			}
		});
		socketLine();
	}

	public void clearAll() {
		// Call this only after the list no longer uses the adapter, because getCount and getView
		// read alls.
		this.lif = null;
		this.allsCache = null;
		this.alls = null;
		this.holder = null;
		this.dialogState = null;
		this.dialog = null;
		this.popupWindow = null;
		this.nodes = null;
		this.jsonObject = null;
		this.buffer = null;
	}
}

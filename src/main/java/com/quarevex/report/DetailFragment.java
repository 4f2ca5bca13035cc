/*
 * Turns a JSON array of time ranges into rows for a HistoryAdapter list, each row tagged with the
 * given plate and a one-based ordinal. The context and TSApplication come only from the
 * two-argument constructor, while the no-arg constructor leaves them null. updateListView needs
 * onCreateView to have run, since it sets the adapter on the list view found there.
 */
package com.quarevex.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galravio.adapter.HistoryAdapter;
import com.galravio.application.TSApplication;
import com.galravio.tools.LogSwitch;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailFragment extends Fragment implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private ListView listViewReport;
	private HistoryAdapter adapter;
	private ProgressDialog dialog;
	private List<Map<String, String>> listReport;

	private Context context;
	private TSApplication application;

	public DetailFragment(Context context) {
		this.context=context;
		// The cast throws ClassCastException unless the application object is a TSApplication.
		application=(TSApplication) context.getApplicationContext();
	}

	public DetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_detail, container, false);
		initWidget(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
	}

	private void initWidget(View view) {
		listViewReport = (ListView) view.findViewById(R.id.fragment_report_detail);
		// 等待框
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.rd_load));
		// The dialog cannot be dismissed with the back key.
		dialog.setCancelable(false);
	}

	public void updateListView(JSONArray jArray, String plate) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jArray.length(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject object;
			try {
				object = jArray.getJSONObject(i);
				// HistoryAdapter reads these keys.
				map.put("plant", plate);
				// The ordinal comes from the array index, e.g. the third element gives "(3)", so a
				// skipped entry leaves a gap in the numbering.
				map.put("amount", "("+(i+1)+")");
				map.put("starDate", object.getString("StartTime"));
				map.put("endDate", object.getString("EndTime"));
				list.add(map);
			} catch (Exception e) {
				LogSwitch.e(TAG, "updateListView", "Exception", e);
			}
		}
		listReport = list;
		// Each call replaces the list and adapter rather than appending.
		adapter = new HistoryAdapter(context, listReport, application);
		listViewReport.setAdapter(adapter);
	}
}

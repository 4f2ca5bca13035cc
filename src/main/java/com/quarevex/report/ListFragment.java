/*
 * Shows report rows, given as string maps, through a ReportAdapter that also receives the
 * PagerSelect callback. The context and callback come only from the two-argument constructor.
 */
package com.quarevex.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravio.adapter.ReportAdapter;
import com.galravio.interfas.PagerSelect;
import com.ln.datangwulian.R;

import java.util.List;
import java.util.Map;

public class ListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listViewReport;
	private ReportAdapter adapter;
	private Context context;
	private PagerSelect pagerSelect;

	public ListFragment(Context context, PagerSelect pagerSelect) {
		this.context=context;
		// The no-arg constructor leaves both null, and updateListView passes them to the adapter
		// as they are.
		this.pagerSelect=pagerSelect;
	}

	public ListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_report_list, container, false);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View view) {
	}

	private void initWidget(View view) {
		listViewReport = (ListView) view.findViewById(R.id.fragment_report_list);
		listViewReport.setOnItemClickListener(this);
	}

	public void updateListView(List<Map<String, String>> list) {
		// Each call builds a new adapter over the given list; the list view must already exist, so
		// onCreateView has to have run.
		adapter = new ReportAdapter(context, list, pagerSelect);
		listViewReport.setAdapter(adapter);
	}
}

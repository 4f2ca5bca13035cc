/*
 * Shows the vehicle tree from application.node in a TreeAdapter, built half a second after the
 * view is inflated. A background thread sleeps, then messages a Handler that builds the adapter
 * and reports the plate count through pagerSelect.result(-1, count). The application and
 * PagerSelect must be set by the constructor and setIntf before that delay ends. onDestroy steps
 * the tree's expand level from 3 down to 1 and clears the adapter.
 */
package com.quarevex.vehicle;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravio.adapter.TreeAdapter;
import com.galravio.application.TSApplication;
import com.galravio.interfas.PagerSelect;
import com.ln.datangwulian.R;

public class ListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView vehicleListView;
    public TreeAdapter adapter;
    private ProgressDialog dialog;

    private View view = null;
    /**
     * Set true for each newly inflated view and false once its message is sent.
     */
    private Boolean isOK = true;

    private PagerSelect pagerSelect = null;

    /**
     * Created without a Looper, so it binds to the thread constructing the fragment and
     * handleMessage runs there; initWidget must come before initData.
     */
    private Handler myViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            initWidget(view);
            initData();
        }
    };

    private TSApplication application;

    public ListFragment(TSApplication application) {
        this.application = application;
    }

    public ListFragment() {
    }

    public void setIntf(PagerSelect pager) {
        this.pagerSelect = pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        // 等待框
        dialog = new ProgressDialog(getActivity());
        // When restored from saved state the delayed build is not started.
        if (savedInstanceState == null) {
            isOK = true;
            delayView();
        }
        return view;
    }

    private void delayView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // isOK is reset by each new view, so the build runs at most once per view.
                if (isOK) {
                    myViewHandler.sendEmptyMessage(0);
                    isOK = false;
                }
            }
        }).start();
    }

    private void initWidget(View view) {
        try {
            vehicleListView = (ListView) view.findViewById(R.id.fragment_list_listview);
            vehicleListView.setOnItemClickListener(this);
            // Exceptions here are swallowed, so a null application leaves the list without an
            // adapter and raises no error.
            adapter = new TreeAdapter(getActivity(), application.node, application, pagerSelect);
            adapter.setExpandLevel(1);
            adapter.setExpandedCollapsedIcon(R.drawable.ic_open, R.drawable.ic_close);
            vehicleListView.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("key", "state");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void initData() {
        // pagerSelect starts null, so setIntf must be called before the delayed build reaches this
        // line.
        pagerSelect.result(-1, application.allPlate.size());
    }

    public void updateAdapater() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // showDialog has no body, so this only dismisses the dialog.
        showDialog();
        disDialog();
    }

    private void showDialog() {
    }

    private void disDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If the build never ran, adapter is null, the exception is swallowed, and view is not
            // cleared either.
            adapter.setExpandLevel(3);
            adapter.setExpandLevel(2);
            adapter.setExpandLevel(1);
            adapter.clearAll();
            view = null;
        } catch (Exception e) {
        }
    }
}

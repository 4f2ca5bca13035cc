/*
 * Edits a server address on a settings screen with two text fields, each paired with a clear icon
 * that appears only while its field has focus and holds text. One shared TextWatcher reacts to
 * every change by switching both fields between hint and display text sizes. It also enables the
 * save button only when the server text passes checkAddress. At creation the fields get defaults,
 * then the server field is overwritten from a stored JSON record. Saving hands the server text to
 * the AddressFace callback, which must be set through SettingFragmentIntfase first.
 */
package com.quarevex.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravio.data.DataKey;
import com.galravio.data.QueryData;
import com.galravio.interfas.AddressFace;
import com.galravio.tools.FileTools;
import com.ln.datangwulian.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
	private View view = null;
	private EditText editTextServer, editTextCenter;
	private ImageView imageViewServer, imageViewCenter, imageViewRecover;
	private LinearLayout layoutRecover;
	private TextView textViewSave;

	/**
	 * Index 0 is the hint size and index 1 the display size, each a pixel dimension divided by
	 * screen density; for example 24 px at density 1.5 becomes 16.
	 */
	private float[] arrayEditSize;

	private AddressFace addressFace;

	/**
	 * The save click uses this callback without a null check, so it has to be set before saving.
	 */
	public void SettingFragmentIntfase(AddressFace addressFace) {
		this.addressFace = addressFace;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_service, container, false);
		initWidget(view);
		initData();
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
		view = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_setting_imageview_delete_server:
			editTextServer.setText("");
			break;
		case R.id.fragment_setting_imageview_delete_center:
			editTextCenter.setText("");
			break;
		case R.id.fragment_setting_layout_recover:
			// The setText calls inside fire the watcher, which re-evaluates the save button for
			// the restored defaults.
			initAddress();
			break;
		case R.id.fragment_setting_textview_save:
			String address = editTextServer.getText().toString();
			// Only the server field is read here; the center field's text is not passed on.
			addressFace.result(address, -1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean focus) {
		if (view == editTextServer) {
			// Losing focus hides the icon even if text remains; gaining focus shows it only for
			// non-empty text, and the watcher covers typing while focused.
			if (!focus) {
				imageViewServer.setVisibility(View.INVISIBLE);
			} else {
				String text = editTextServer.getText().toString();
				if (text.length() > 0) {
					imageViewServer.setVisibility(View.VISIBLE);
				}
			}
		} else if (view == editTextCenter) {
			if (!focus) {
				imageViewCenter.setVisibility(View.INVISIBLE);
			} else {
				String text = editTextCenter.getText().toString();
				if (text.length() > 0) {
					imageViewCenter.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initWidget(View view) {
		editTextServer = (EditText) view.findViewById(R.id.fragment_setting_edittext_server);
		editTextCenter = (EditText) view.findViewById(R.id.fragment_setting_edittext_center);
		imageViewServer = (ImageView) view.findViewById(R.id.fragment_setting_imageview_delete_server);
		imageViewServer.setOnClickListener(this);
		imageViewCenter = (ImageView) view.findViewById(R.id.fragment_setting_imageview_delete_center);
		imageViewCenter.setOnClickListener(this);
		imageViewRecover = (ImageView) view.findViewById(R.id.fragment_setting_imgview_recover);
		layoutRecover = (LinearLayout) view.findViewById(R.id.fragment_setting_layout_recover);
		layoutRecover.setOnClickListener(this);
		textViewSave = (TextView) view.findViewById(R.id.fragment_setting_textview_save);
		textViewSave.setOnClickListener(this);
	}

	private void initData() {
		editTextServer.addTextChangedListener(watcher);
		editTextServer.setOnFocusChangeListener(this);
		editTextCenter.addTextChangedListener(watcher);
		editTextCenter.setOnFocusChangeListener(this);
		float density = getActivity().getResources().getDisplayMetrics().density;
		Resources resources = getResources();
		arrayEditSize = new float[2];
		arrayEditSize[0] = resources.getDimension(R.dimen.text_edittext_hint) / density;
		arrayEditSize[1] = resources.getDimension(R.dimen.text_edittext_display) / density;

		// The watcher is already attached, so both steps update sizes, icons and the save button;
		// getLocalUser runs last so a stored server replaces the default.
		initAddress();
		getLocalUser();
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String serverText = editTextServer.getText().toString();
			if (serverText.length() > 0) {
				editTextServer.setTextSize(arrayEditSize[1]);
				if (editTextServer.hasFocus()) {
					imageViewServer.setVisibility(View.VISIBLE);
				}
			} else {
				editTextServer.setTextSize(arrayEditSize[0]);
				imageViewServer.setVisibility(View.INVISIBLE);
			}
			String centerText = editTextCenter.getText().toString();
			if (centerText.length() > 0) {
				editTextCenter.setTextSize(arrayEditSize[1]);
				if (editTextCenter.hasFocus()) {
					imageViewCenter.setVisibility(View.VISIBLE);
				}
			} else {
				editTextCenter.setTextSize(arrayEditSize[0]);
				imageViewCenter.setVisibility(View.INVISIBLE);
			}
			if ((serverText.length() > 0) && (checkAddress(serverText))) {
				textViewSave.setEnabled(true);
				textViewSave.setBackgroundResource(R.drawable.sl_btn_com);
				imageViewRecover.setTag(true);
				imageViewRecover.setImageResource(R.drawable.ic_checkbox_1);
			} else {
				textViewSave.setEnabled(false);
				textViewSave.setBackgroundResource(R.drawable.rect_com_2);
				imageViewRecover.setTag(false);
				imageViewRecover.setImageResource(R.drawable.ic_checkbox_0);
			}
		}
	};

	private boolean checkAddress(String text) {
		// Each octet is one or two digits, 100-199, 200-249 or 250-255, and the lookahead stops a
		// three-digit run matching as a short number; the port is any one to five digits, and
		// matches() needs the whole string to fit.
		String patter = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\:\\d{1,5}\\b";
		Pattern pattern = Pattern.compile(patter);
		Matcher match = pattern.matcher(text);
		return match.matches();
	}

	private void initAddress() {
		editTextServer.setText(DataKey.server);
		editTextServer.setSelection(DataKey.server.length());
		String modle = "---.---.---.---:----";
		editTextCenter.setText(modle);
		editTextCenter.setSelection(modle.length());
		// This runs after the watcher reacted to both setText calls, so the icon ends unchecked
		// even for a valid default while the tag keeps the watcher's value.
		imageViewRecover.setImageResource(R.drawable.ic_checkbox_0);
	}

	public void setSetting(String ip) {
		editTextServer.setText(ip);
		editTextServer.setSelection(ip.length());
	}

	private void getLocalUser() {
		String query = null;
		// readUser decides whether the "user" or the "customer" record is queried.
		if (FileTools.readUser(getActivity())) {
			query = new QueryData(getActivity()).select("user");
		} else {
			query = new QueryData(getActivity()).select("customer");
		}
		JSONObject object = null;
		try {
			// A null query becomes "", which JSONObject rejects; that and a missing "server" key
			// are caught, leaving the default server text.
			object = new JSONObject(query == null ? "" : query);
			setSetting(object.getString("server"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

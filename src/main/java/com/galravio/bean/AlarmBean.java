package com.galravio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alarm rows passed to the notification screen in an Intent. setLists keeps its own copy, since
 * the caller clears its list afterwards.
 */
public class AlarmBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

	public void setLists(List<Map<String, String>> lists) {
		this.lists = new ArrayList<HashMap<String, String>>();
		for (Map<String, String> map : lists) {
			this.lists.add(new HashMap<String, String>(map));
		}
	}

	public List<Map<String, String>> getLists() {
		return new ArrayList<Map<String, String>>(lists);
	}
}

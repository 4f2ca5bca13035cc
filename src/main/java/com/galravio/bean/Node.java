package com.galravio.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the vehicle tree. text is the shown name (group name, plate, or "" for the root) and
 * value the car ID, "myGroup" for a group or "0" for the root. The level counts from the root (0).
 */
public class Node {
	private String text;
	private String value;
	private String groupID;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();
	private boolean isExpanded = false;
	private boolean isChecked = false;
	private boolean isItem = false;// 详情展开的车辆行
	private int icon = -1;// -1: 无图标

	public Node(String text, String value) {
		this.text = text;
		this.value = value;
	}

	/** 车牌(或组名) */
	public String getCarPlate() {
		return text;
	}

	/** 车辆ID */
	public String getCarID() {
		return value;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public void addNode(Node node) {
		children.add(node);
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/** 层级, 根为0 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** 任一上级节点折叠时为true */
	public boolean isParentCollapsed() {
		return parent != null && (!parent.isExpanded() || parent.isParentCollapsed());
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isItem() {
		return isItem;
	}

	public void setItem(boolean isItem) {
		this.isItem = isItem;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/** 直属车辆(叶子)数 */
	public int getNums() {
		int nums = 0;
		for (Node child : children) {
			if (child.isLeaf()) {
				nums++;
			}
		}
		return nums;
	}
}

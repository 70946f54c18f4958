package com.garteno.widget.treeview;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the expanded and checked state of nodes, by primary key, on top of the requested state. A
 * requested node is disabled: it cannot be checked, and it is left out of the checked list.
 * Unknown keys read as collapsed and unchecked.
 */
public class TreeStateManager extends TreeStateRequestManager {
	private final Map<String, Boolean> nodesExpanded = new HashMap<>();
	private final Map<String, Boolean> nodesChecked = new HashMap<>();

	public TreeStateManager() {

	}

	public boolean isNodeExpand(TreeNode node) {
		Boolean expanded = nodesExpanded.get(node.getPrimaryKey());
		return expanded != null && expanded;
	}

	public void setNoteState(TreeNode node, boolean isExpanded) {
		nodesExpanded.put(node.getPrimaryKey(), isExpanded);
	}

	public boolean isNodeCheckable(TreeNode node) {
		Boolean checked = nodesChecked.get(node.getPrimaryKey());
		return checked != null && checked;
	}

	public void setNodeCheckable(TreeNode node, boolean isChecked) {
		nodesChecked.put(node.getPrimaryKey(), isChecked);
	}

	public boolean isNodeDisable(TreeNode node) {
		return isNodeRequested(node);
	}
}

package com.garteno.widget.treeview;

import java.util.HashMap;
import java.util.Map;

/**
 * hold the requested state of nodes,
 * each node need have a unique primary key
 */
public class TreeStateRequestManager {
	private final static String FILE_NAME = "tree_state.dat";
	/**
	 * Keyed by primary key, so nodes sharing a key share one state. Unknown keys read as false.
	 */
	private final Map<String, Boolean> nodesRequested = new HashMap<>();

	public TreeStateRequestManager() {

	}

	public void setNodesRequested(TreeNode node, boolean isChecked) {
		nodesRequested.put(node.getPrimaryKey(), isChecked);
	}

	public boolean isNodeRequested(TreeNode node) {
		if (nodesRequested.containsKey(node.getPrimaryKey())) {
			return nodesRequested.get(node.getPrimaryKey());
		} else {
			return false;
		}
	}
}

package com.garteno.widget.treeview;

/**
 * A node of the flat, depth-first list that AbstractTreeViewAdapter shows as a tree. The primary
 * key must be unique, since the tree state is kept by it.
 */
public interface TreeNode {

	/**
	 * A group can be expanded; any other node is a leaf that can be checked.
	 */
	boolean isGroup();

	/**
	 * Depth in the tree, 0 for the top level.
	 */
	int getLevel();

	String getPrimaryKey();
}

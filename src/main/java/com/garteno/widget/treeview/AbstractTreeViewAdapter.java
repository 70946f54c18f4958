/*
 * Backs a ListView with a tree stored as one flat, depth-first list of TreeNode objects, and shows
 * only the nodes that are not hidden under a collapsed group. setTreeList stores the full list and
 * a separate collection used for check lookups. buildVisibleTree then filters the full list into
 * the visible list, which getCount, getItem and getView read by position. The expand, check and
 * request flags live in the shared TreeStateManager, so expandCollapse rebuilds the visible list,
 * while the check and request toggles only redraw. Subclasses supply the row views for groups and
 * leaves.
 */
package com.garteno.widget.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class AbstractTreeViewAdapter extends BaseAdapter {
	private static final String TAG = AbstractTreeViewAdapter.class.getSimpleName();
	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, so these two values go with the count of
	 * 2 returned below.
	 */
	private static final int TYPE_DIR = 0;
	private static final int TYPE_USER = 1;

	protected TreeStateManager treeStateManager;					//hold tree state
	protected TreeListView.Mode mode;

	private Context mContext;
	private Vector<TreeNode> listVisibleNode;						//list visible node
	private List<? extends TreeNode> listAllNode;					//list all node
	private Collection listCachedNode;						//list to check
	private int indentWidth;

	public AbstractTreeViewAdapter(Context context, TreeStateManager treeStateManager) {
		mContext = context;
		this.treeStateManager = treeStateManager;
	}

	public abstract View getViewGroupContactType(Context context, View convertView, ViewGroup viewGroup, TreeNode treeNode);
	public abstract View getViewContactType(Context context, View convertView, ViewGroup viewGroup, TreeNode treeNode);

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Before setTreeList, or after clear, the visible list is null, so the list shows no rows
		// and getItem is never reached.
		if (listVisibleNode == null) return 0;
		return listVisibleNode.size();
	}

	@Override
	public Object getItem(int position) {
		return listVisibleNode.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (listVisibleNode.get(position).isGroup()) {
			return TYPE_DIR;
		} else
			return TYPE_USER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_DIR) {
			return getViewGroupContactType(mContext, convertView, parent, listVisibleNode.get(position));
		} else {
			return getViewContactType(mContext, convertView, parent, listVisibleNode.get(position));
		}
	}

	public void expandCollapse(TreeNode node) {
		if (!node.isGroup()) return;
		if (treeStateManager.isNodeExpand(node)) {
			treeStateManager.setNoteState(node, false);
		} else {
			treeStateManager.setNoteState(node, true);
		}
		buildVisibleTree();
		notifyDataSetChanged();
	}

	/**
	 * The index is a visible row position, so it must be below getCount(). Groups and disabled
	 * nodes keep their state. Any other node flips its check flag, and only a redraw follows
	 * because the set of visible rows does not change.
	 */
	public void setCheckAtIndex(int index) {
		final TreeNode node = listVisibleNode.get(index);
		if (node.isGroup()) return;

		if (treeStateManager.isNodeDisable(node)) return;
		//check
		if (treeStateManager.isNodeCheckable(node)) {
			treeStateManager.setNodeCheckable(node, false);
		} else {
			treeStateManager.setNodeCheckable(node, true);
		}
		notifyDataSetChanged();
	}

	public void setRequestedAtIndex(int index) {
		final TreeNode node = listVisibleNode.get(index);
		treeStateManager.setNodesRequested(node, true);
		notifyDataSetChanged();
	}

	/**
	 * Walks the cached collection, not the visible list, so checked nodes inside collapsed groups
	 * are still returned. Groups, disabled nodes, unchecked nodes and objects that are not
	 * TreeNode are skipped. contains() keeps a node that appears twice from being returned twice.
	 */
	public ArrayList<TreeNode> getListChecked() {
		final ArrayList<TreeNode> listChecked = new ArrayList<>();
		if (listCachedNode == null) return listChecked;
		final Iterator iterator = listCachedNode.iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj instanceof TreeNode) {
				TreeNode node = (TreeNode) obj;
				if (node.isGroup()) continue;
				if (treeStateManager.isNodeDisable(node)) continue;
				if (treeStateManager.isNodeCheckable(node)) {
					if (!listChecked.contains(node)) {
						listChecked.add(node);
					}
				}else {
					continue;
				}
			}
		}
		return listChecked;
	}

	protected void setMode(TreeListView.Mode mode) {
		this.mode = mode;
	}

	public void setIndentWidth(int width) {
		indentWidth = width;
	}

	public int getIndentWidth() {
		return indentWidth;
	}

	public void setTreeList(Collection listCache, List<? extends TreeNode> listAll) {
		listCachedNode = listCache;
		listAllNode = listAll;
		buildVisibleTree();
		notifyDataSetChanged();
	}

	/**
	 * listAllNode is the same object that was passed to setTreeList, so clearing it empties the
	 * caller's list too; the cached collection is left untouched.
	 */
	public void clear() {
		if (listAllNode != null) {
			listAllNode.clear();
			listAllNode = null;
		}
		if (listVisibleNode != null) {
			listVisibleNode.clear();
			listVisibleNode = null;
		}
		notifyDataSetChanged();
	}

	public List<? extends TreeNode> getListAllNode() {
		return listAllNode;
	}

	protected int calculateIndentation(TreeNode node) {
		return getIndentWidth() * node.getLevel();
	}

	/**
	 * Single pass over the depth-first list. add says whether the nodes being read hang under
	 * expanded groups, and currentGroupLevel is the level of the last group reached. A node at or
	 * above that level lies outside that group, so it is shown. Example with G1 (level 0,
	 * collapsed), leaf A (level 1), G2 (level 0, expanded) and leaf B (level 1): G1 is shown and
	 * add becomes false at level 0. A, at level 1, is hidden. G2, at level 0, is shown and add
	 * becomes true. B is shown.
	 */
	private void buildVisibleTree() {
		if (listVisibleNode == null) {
			listVisibleNode = new Vector<>();
		}
		listVisibleNode.clear();
		if (listAllNode == null) return;

		TreeNode treeNode;
		boolean add = true;
		int currentGroupLevel = -1;

		final Iterator iterator = listAllNode.iterator();
		while (iterator.hasNext()) {
			treeNode = (TreeNode) iterator.next();
			if (!treeNode.isGroup()) {
				if (treeNode.getLevel() <= currentGroupLevel) {
					currentGroupLevel = treeNode.getLevel();
					add = true;
					listVisibleNode.add(treeNode);
				} else {
					if (add) {
						listVisibleNode.add(treeNode);
					}
				}
			} else {
				if (treeNode.isGroup()) {
					if (add) {
						listVisibleNode.add(treeNode);
						add = treeStateManager.isNodeExpand(treeNode);
						currentGroupLevel = treeNode.getLevel();
					} else {
						if (treeNode.getLevel() <= currentGroupLevel) {
							add = treeStateManager.isNodeExpand(treeNode);
							currentGroupLevel = treeNode.getLevel();
							listVisibleNode.add(treeNode);
						}
					}
				}
			}
		}
	}
}

/*
 * Tracks folder navigation as a stack of items above a placeholder named "...", which the
 * constructor and clear both put at the bottom. Path queries read only the entries above that
 * placeholder. A search root on top is replaced rather than stacked.
 */
package dalnetia.v2.model;

import java.util.Vector;

public class BackStackList {
	
	Vector<BaseItem> backStack;
	public BackStackList()
	{
		backStack = new Vector<BaseItem>();
		BaseItem tmp = createBaseItem("...");
		backStack.add(tmp);
	}
	
	public void clear()
	{
		backStack.clear();
		BaseItem tmp = createBaseItem("...");
		backStack.add(tmp);
	}
	
	public void pushBackStack(BaseItem item)
	{
		backStack.add(item);
	}
	
	// use when create new search item
	public void pushBackStackNotDupplicate(BaseItem item)
	{
		// remove new search item and add current item
		if (topBackStack().isRootSearch)
			backStack.remove(backStack.size() - 1);
		
		backStack.add(item);
	}
	
	public BaseItem getItem(int index)
	{
		return backStack.get(index);
	}
	
	/**
	 * Needs at least two entries, since get(size - 2) throws when only the placeholder is left. It
	 * returns the new top, not the removed item.
	 */
	public BaseItem popBackStack()
	{
		// get previous
		BaseItem prevItem = backStack.get(backStack.size() - 2);
		// pop afterword
		backStack.remove(backStack.size() - 1);
		// return previous
		return prevItem;
	}
	
	public int getSize()
	{
		return backStack.size();
	}
	
	public BaseItem topBackStack()
	{
		return backStack.get(getSize() - 1);
	}

	/**
	 * The placeholder is skipped, so a stack of [..., A, B] gives "A/B".
	 */
	public String getFullPath() {
		StringBuffer sb = new StringBuffer();
		if (backStack.size() <= 1)
			return "";
		sb.append(backStack.get(1).mName);
		for (int i = 2; i < backStack.size(); i++) {
			sb.append("/" + backStack.get(i).mName);
		}
		return sb.toString();
	}

	public boolean isCanGetPath() {
		if (backStack.size() <= 1)
			return false;
		
		// Index 1 is the first real folder. A path is offered only when that folder is neither a
		// favourites root nor a search root.
		return !backStack.get(1).isRootFav && !backStack.get(1).isRootSearch;
	}

	public BaseItem createBaseItem(String mName) {
		BaseItem rootItem = new BaseItem();
		rootItem.mName = mName;
		return rootItem;
	}
}

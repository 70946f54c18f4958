package dalnetia.widget.model;

import java.io.Serializable;

/**
 * Class save menu that was choose by user
 */
public class WidgetDataMenuModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// vector to save menu that was choose by user
	private ListMenuModel vector;
	private int currentSelectedIndex = 0; // current index to open popup when click onto an item
	private int opacity;
	
	public WidgetDataMenuModel () {
		vector = new ListMenuModel();
	}
	
	/**
	 * Keeps the given list itself, so later changes to it show here; with this constructor opacity
	 * starts at 0.
	 */
	public WidgetDataMenuModel (ListMenuModel vector, int index) {
		this.vector = vector;
		this.currentSelectedIndex = index;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getCurrentSelectedIndex() {
		return currentSelectedIndex;
	}

	public void setCurrentSelectedIndex(int currentSelectedIndex) {
		this.currentSelectedIndex = currentSelectedIndex;
	}
	
	/**
	 * Replaces the contents rather than appending.
	 */
	public void addAll (ListMenuModel list) {
		vector.clear();
		vector.addList(list);
	}
	
	public MenuModel get (int pos) {
		return vector.getItem(pos);
	}

	/**
	 * get list menu selected by user
	 * @return: ListMenuModel
	 */
	public ListMenuModel getListSelected () {
		return vector;
	}
	
}

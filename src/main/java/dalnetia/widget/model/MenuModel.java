/*
 * One menu entry: a numeric action id, a display name, and whether the user has chosen it. Entries
 * are serialized inside ListMenuModel.
 */
package dalnetia.widget.model;

import java.io.Serializable;

public class MenuModel implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved lists still deserialize after field changes that
	 * serialization treats as compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Action ids are not contiguous: they run 1–9, 16–25, then 32.
	 */
	public static final int MENU_UPLOAD = 1;
	public static final int MENU_NEW_FOLDER = 2;
	public static final int MENU_NOTIFICATION = 3;
	public static final int MENU_DOWNLOAD = 4;
	public static final int MENU_PREVIEW = 5;
	public static final int MENU_MOVE = 6;
	public static final int MENU_COPY = 7;
	public static final int MENU_EDIT = 8;
	public static final int MENU_TOTAL = 9;
	public static final int MENU_EDIT_IMAGE = 16;
	public static final int MENU_DELETE = 17;
	public static final int MENU_RESTORE = 18;
	public static final int MENU_MEMO = 19;
	public static final int MENU_WEBLINK = 20;
	public static final int MENU_SHARE = 21;
	public static final int MENU_DECRYPT = 22;
	public static final int MENU_ENCRYPT = 23;
	public static final int MENU_GUEST = 24;
	public static final int MENU_RENAME = 25;
	public static final int MENU_FILE_LOCK = 32;
	

	private int id;
	private String nameMenu;
	/**
	 * ListMenuModel.getItemChosen filters on this flag, and toggling a checkbox flips it.
	 */
	private boolean isChoose;
	
	
	/**
	 * Leaves id 0, a null name, and not chosen.
	 */
	public MenuModel() {
		;
	}
	
	/**
	 * The third argument sets the chosen flag.
	 */
	public MenuModel(int id, String name, boolean isShow) {
		this.id = id;
		this.nameMenu = name;
		this.isChoose = isShow;
	}
	
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameMenu() {
		return nameMenu;
	}

	public void setNameMenu(String nameMenu) {
		this.nameMenu = nameMenu;
	}

}

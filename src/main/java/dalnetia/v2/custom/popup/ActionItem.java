package dalnetia.v2.custom.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup. The action id is what the click listener receives; a
 * disabled item is shown greyed out and does not react to taps.
 */
public class ActionItem {
	private int actionId = -1;
	private String title;
	private Drawable icon;
	private boolean enable = true;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}

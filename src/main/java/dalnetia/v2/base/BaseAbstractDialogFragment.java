/*
 * Dialog fragment that calls the subclass's onCancelAllRequest every time it stops, after the base
 * stop handling.
 */
package dalnetia.v2.base;

public abstract class BaseAbstractDialogFragment extends BaseDialogFragment {

	@Override
	public void onStop() {
		super.onStop();
		onCancelAllRequest();
	}
	
	
	public abstract void onCancelAllRequest();
}

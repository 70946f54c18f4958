/*
 * Fragment with no views or requests; its cancel hook does nothing.
 */
package dalnetia.v2.fragment;

public class HistoryRevertFragment extends CommonFragment {

	// ~ Ovrride Methods ========================================================

	@Override
	public void onCancelAllRequest() {
		
	}

}

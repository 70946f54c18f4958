/*
 * Holds a task code, a current history item and a history list.
 */
package dalnetia.v2.model;

public class AllHistoryResponse {
	private int mTask;
	private HistoryItemModel mCurrentItem;
	private ListHistoryModel mList;
	
	private StringBuffer buffer;
	
	
	
}

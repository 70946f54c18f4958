/*
 * Collects history entries loaded page by page, keeps the total last reported, and can be stored
 * through Java serialization. add appends another page's entries and takes over that page's total.
 */
package dalnetia.v2.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ListHistoryModel implements Serializable {

	/**
	 * HTTP status of the request that produced this list; add leaves it unchanged.
	 */
	private int statusHttp;
	/**
	 * Total reported with the latest page; add replaces it instead of summing.
	 */
	private int mCurrentTotal;

	private ArrayList<HistoryItemModel> mListHistory;

	public ListHistoryModel() {
		mListHistory = new ArrayList<HistoryItemModel>();
	}

	public int getStatusHttp() {
		return statusHttp;
	}

	public void setStatusHttp(int statusHttp) {
		this.statusHttp = statusHttp;
	}

	public int getCurrentTotal() {
		return mCurrentTotal;
	}

	public void setCurrentTotal(int pCurrentTotal) {
		this.mCurrentTotal = pCurrentTotal;
	}

	public ArrayList<HistoryItemModel> getList() {
		return mListHistory;
	}

	/**
	 * ArrayList.get throws for a position outside 0 to getCount()-1.
	 */
	public HistoryItemModel getItem(int position) {
		return mListHistory.get(position);
	}

	public void addItem(HistoryItemModel pHistoryItemModel) {
		mListHistory.add(pHistoryItemModel);
	}

	public void addItem(HistoryItemModel pHistoryItemModel, int pIndex) {
		mListHistory.add(pIndex, pHistoryItemModel);
	}

	public void clear() {
		mListHistory.clear();
	}

	/**
	 * Same effect as clear.
	 */
	public void removeAllElements() {
		mListHistory.clear();
	}

	public HistoryItemModel remove(int index) {
		return mListHistory.remove(index);
	}

	public int getCount() {
		return mListHistory.size();
	}

	/**
	 * Appends the same entry objects from pList after the existing ones.
	 */
	public void add(ListHistoryModel pList) {
		this.mCurrentTotal = pList.getCurrentTotal();
		for (int i = 0; i < pList.getCount(); i++)
			addItem(pList.getItem(i));
	}

	private static final long serialVersionUID = 1L;
}

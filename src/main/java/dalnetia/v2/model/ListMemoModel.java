/*
 * Collects memo entries loaded page by page and keeps the total last reported; add appends another
 * page and takes over its total.
 */
package dalnetia.v2.model;

import java.util.Vector;

public class ListMemoModel {

	private int statusHttp;
	private int mCurrentTotal;

	/**
	 * Entries in load order; getList returns this vector itself.
	 */
	private Vector<MemoItemModel> mListMemo;

	public ListMemoModel() {
		mListMemo = new Vector<MemoItemModel>();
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

	public Vector<MemoItemModel> getList() {
		return mListMemo;
	}

	public MemoItemModel getItem(int position) {
		return mListMemo.get(position);
	}

	public void addItem(MemoItemModel pMemoItemModel) {
		mListMemo.add(pMemoItemModel);
	}

	/**
	 * Inserts at pIndex and shifts later entries; an index above getCount() throws.
	 */
	public void addItem(MemoItemModel pMemoItemModel, int pIndex) {
		mListMemo.insertElementAt(pMemoItemModel, pIndex);
	}

	public void clear() {
		mListMemo.clear();
	}

	public void removeAllElements() {
		mListMemo.removeAllElements();
	}

	public MemoItemModel remove(int index) {
		return mListMemo.remove(index);
	}

	public int getCount() {
		return mListMemo.size();
	}

	/**
	 * Example: 10 entries with total 30, plus a page of 10 with total 30, gives 20 entries and a
	 * total of 30, not 60.
	 */
	public void add(ListMemoModel pList) {
		this.mCurrentTotal = pList.getCurrentTotal();
		for (int i = 0; i < pList.getCount(); i++)
			addItem(pList.getItem(i));
	}
}

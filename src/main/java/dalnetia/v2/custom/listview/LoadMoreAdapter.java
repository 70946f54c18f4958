package dalnetia.v2.custom.listview;

import android.widget.BaseAdapter;

/*
Add load more function to base adapter
Most instead BaseAdapter with this if want to add load more function
*/

public abstract class LoadMoreAdapter extends BaseAdapter {
    /**
     * This is set by LoadMoreListView.setLoadMoreAdapter and stays null until then.
     */
    private LoadMoreListView listView;

    public LoadMoreListView getListView() {
        return listView;
    }
    public void setListView(LoadMoreListView listView) {
        this.listView = listView;
    }
}

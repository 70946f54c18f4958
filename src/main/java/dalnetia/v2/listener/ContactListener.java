/*
 * Callbacks for clicking an item by key, refreshing the path, and loading data.
 */
package dalnetia.v2.listener;

public interface ContactListener {
	void onItemClick(String pKey);
	void onUpdatePath();
	void onLoadData(String session, String dsn);
}

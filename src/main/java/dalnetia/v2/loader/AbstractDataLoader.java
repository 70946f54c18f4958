package dalnetia.v2.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loader that builds its list off the main thread with buildList, keeps the last result and
 * hands it back at once when the loader is started again.
 */
public abstract class AbstractDataLoader<E extends List<?>> extends AsyncTaskLoader<E> {

    private E mLastDataList = null;

    protected abstract E buildList();

    public AbstractDataLoader(Context context) {
        super(context);
    }

    @Override
    public E loadInBackground() {
        return buildList();
    }

    /**
     * Keeps the new result and passes it on while the loader is started.
     */
    @Override
    public void deliverResult(E dataList) {
        if (isReset()) {
            return;
        }
        mLastDataList = dataList;
        if (isStarted()) {
            super.deliverResult(dataList);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLastDataList != null) {
            deliverResult(mLastDataList);
        }
        if (takeContentChanged() || mLastDataList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mLastDataList = null;
    }
}

package com.garteno.fileexplorer.helper;

/**
 * Receives a file action's outcome: a result value or the failure's cause.
 */
public interface ActionItemOperationCallback<T> {

    public T onSuccess();

    public void onFailure(Throwable t);

}

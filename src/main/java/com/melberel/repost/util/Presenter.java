package com.melberel.repost.util;

/**
 *  The base interface for our Presenters
 */
public interface Presenter<V> {

	/**
	 * Binds the view; getView and isViewAttached reflect it until detachView.
	 */
	void attachView(V view);

	void detachView();

	V getView();

	boolean isViewAttached();
}

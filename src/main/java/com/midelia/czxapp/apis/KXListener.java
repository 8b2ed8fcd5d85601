/*
 * Callback pair for background API calls: a result object on success, a message on error.
 */
package com.midelia.czxapp.apis;

public class KXListener {
	public interface OnListener {
		void OnSuccess(Object obj);

		void OnError(String errorMessage);
	}
}

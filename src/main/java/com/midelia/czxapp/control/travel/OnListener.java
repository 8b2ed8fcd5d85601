/*
 * Callback interface with three no-argument notifications: wait, complete, default.
 */
package com.midelia.czxapp.control.travel;

public interface OnListener {
	void OnWait();
	void OnComplete();
	void OnDefault();
}

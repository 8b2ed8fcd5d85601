/*
 * One-method callback interface that passes a string tag to its implementer.
 */
package com.midelia.czxapp.control.widget;

public interface WebViewJavaScriptFunction{
	 public void onJsFunctionCalled(String tag);
}

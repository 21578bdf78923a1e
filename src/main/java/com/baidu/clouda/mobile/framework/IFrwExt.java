/*
 * Contract for fragments, views and widgets built from FrwProp nodes: context, content building,
 * styling, actions, keys and back presses.
 */
package com.baidu.clouda.mobile.framework;

import android.view.KeyEvent;

public interface IFrwExt {
	void setFrwContext(FrwContext context);

	FrwContext getFrwContext();

	void buildContent(FrwProp fp);

	void applyStyle(FrwProp fp);

	FrwProp onAction(FrwProp fp);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onBackPressed(FrwProp fp);
}

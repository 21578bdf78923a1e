/*
 * Host activity gets the position of the tapped drawer item.
 */
package com.baidu.clouda.mobile.navigation;

/**
 * 抽屉菜单项被选中的回调，由宿主Activity实现
 */
public interface NavigationDrawerCallback {
    void onNavigationDrawerItemSelected(int position);
}

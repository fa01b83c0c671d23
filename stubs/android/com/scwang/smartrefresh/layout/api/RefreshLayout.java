/* Stand-in for SmartRefreshLayout 1.0.x: the refresh layout handed to the listeners. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();

    void finishLoadmore();
}

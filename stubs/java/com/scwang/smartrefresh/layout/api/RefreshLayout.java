/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry:
 * the refresh layout interface with the members this app calls. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}

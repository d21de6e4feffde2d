// Stand-in for the maker's share library: told which platform the user picked.
package com.youdao.sharesdk.listener;

public interface OnSharePlatformListener {
    void onSharePlatformClick(int position);
}

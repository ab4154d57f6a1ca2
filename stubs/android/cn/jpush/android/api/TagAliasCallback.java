/*
 * Stand-in for the JPush push SDK's TagAliasCallback: the answer to an alias/tag request
 * (responseCode 0 = set).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}

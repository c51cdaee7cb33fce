// Stand-in for the JPush client (a push service no registry serves): the answer to setting an
// alias and tags; code 0 means done.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}

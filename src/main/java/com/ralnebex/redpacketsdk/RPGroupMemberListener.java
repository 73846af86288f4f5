/*
 * Callback the SDK calls to ask the host for a group's members; the list comes back later through
 * the value callback.
 */
package com.ralnebex.redpacketsdk;

import com.ralnebex.redpacketsdk.bean.RPUserBean;

import java.util.List;

/**
 * Set by the host app: it loads the members of a group for exclusive group packets.
 */
public interface RPGroupMemberListener {

    void getGroupMember(String groupId, RPValueCallback<List<RPUserBean>> callback);
}

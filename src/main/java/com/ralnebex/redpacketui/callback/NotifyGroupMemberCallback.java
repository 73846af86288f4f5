/*
 * A contract with one call, which takes a group id and a callback for that group's members.
 */
package com.ralnebex.redpacketui.callback;

/**
 * Set by the host app to supply the members of a group.
 */
public interface NotifyGroupMemberCallback {

    void getGroupMember(String groupId, GroupMemberCallback callback);
}

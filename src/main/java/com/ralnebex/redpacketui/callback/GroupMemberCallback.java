/*
 * Receives a group member list on success, or an error code and message on failure.
 */
package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.RPUserBean;

import java.util.List;

public interface GroupMemberCallback {

    void setGroupMember(List<RPUserBean> list);

    /**
     * 网络请求异常失败回调
     */
    void groupMemberError(String errorCode, String errorMsg);
}

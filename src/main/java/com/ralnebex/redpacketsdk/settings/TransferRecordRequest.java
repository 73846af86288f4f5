package com.ralnebex.redpacketsdk.settings;

/*
 * 获取发出的红包记录, 与收到的记录解析相同
 */
public class TransferRecordRequest extends PacketRecordRequest {
}

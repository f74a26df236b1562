/*
 * Filled by SqmManager.recordEventWithData; every event variant lands in bufferInfos.
 */
package com.ixvevik.player.sqm;

/**
 * 一条缓冲事件：事件号、参数、附带数据
 */
public class SqmBufferInfo {
	public int eventId;
	public int arg;
	public Object data;
}

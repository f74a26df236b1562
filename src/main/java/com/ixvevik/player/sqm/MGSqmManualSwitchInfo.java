/*
 * Record appended by SqmManager.handleManualSwitch with the state it was given.
 */
package com.ixvevik.player.sqm;

/**
 * 一次手动切换：切换状态
 */
public class MGSqmManualSwitchInfo {
	public int switchState;
}

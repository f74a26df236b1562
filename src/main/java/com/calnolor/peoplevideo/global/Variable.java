/*
 * Shared screen size; both static fields read 0 until assigned.
 */
package com.calnolor.peoplevideo.global;

/**
 * 全局变量
 */
public class Variable {

	// 屏幕宽高
	public static int screenW;
	public static int screenH;

}

/*
 * Decodes a drawable resource into a Bitmap and wraps it in a BitmapDrawable bound to the
 * context's resources.
 */
package com.calnolor.peoplevideo.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * 图片工具
 */
public class ImageUtil {

	/** 由资源id解出图片 */
	public static BitmapDrawable getBitmapFromResorceId(Context context, int resId) {
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
	}

}

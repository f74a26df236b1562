// 替身：广告SDK的开屏广告视图（本机无法获得该SDK，没有广告可显示）
package net.slidingmenu.tools.st;

import android.content.Context;
import android.view.View;

public class SplashView {

	// 开屏结束后要打开的界面
	Class<?> targetClass;
	private View splashView;

	public SplashView(Context context, Class<?> targetClass) {
		// Kept package-private so that SpotManager can start this activity directly.
		this.targetClass = targetClass;
		splashView = new View(context);
	}

	/** 空视图：没有广告内容 */
	public View getSplashView() {
		// A blank View made in the constructor, with no ad content.
		return splashView;
	}

}

/*
 * Drives several simple activities under Robolectric and checks what they show and where they
 * lead: the guide pager, the disclaimer screen, BaseActivity's progress dialog and toast through
 * the Sub subclass, and the password-reset flow against a stub server. The helpers start an
 * activity through its full setup lifecycle, read the latest toast and set text on a view. Server
 * replies are awaited in real time with Host.until, while the code countdown is advanced by idling
 * the looper.
 */
package com.calnolor.peoplevideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.peoplevideo.activity.BaseActivity;
import com.calnolor.peoplevideo.activity.DutyActivity;
import com.calnolor.peoplevideo.activity.ForgetSecretActivity;
import com.calnolor.peoplevideo.activity.GuideActivity;
import com.calnolor.peoplevideo.activity.MainActivity;
import com.calnolor.peoplevideo.server.StubServer;
import com.calnolor.peoplevideo.utils.SharedPreferenceUtil;
import com.yinlangtaiqiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	// 测试用的小子类，调用受保护的 toastShort
	public static class Sub extends BaseActivity {
		void toast(int id) {
			toastShort(id);
		}
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so views are laid out before the
	 * test uses them.
	 */
	static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void guideThreePagesStartButtonGoesHome() {
		GuideActivity g = start(GuideActivity.class);
		ViewPager p = g.findViewById(R.id.pager);
		assertEquals(3, p.getAdapter().getCount());
		Set<Integer> images = new HashSet<>();
		// ViewPager keeps only nearby pages as children, so each page is made current in turn and
		// images are gathered from the children present; the set drops repeats.
		for (int i = 0; i < 3; i++) {
			p.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < p.getChildCount(); c++) {
				ImageView v = p.getChildAt(c).findViewById(R.id.image);
				// Robolectric records the drawable resource each bitmap was decoded from.
				images.add(shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId());
			}
		}
		assertEquals(Set.of(R.drawable.guide1, R.drawable.guide2, R.drawable.guide3), images);
		// The click is expected to store isfirststart as "0", start MainActivity and finish the
		// guide.
		p.findViewById(R.id.startbtn).performClick();
		assertEquals("0", SharedPreferenceUtil.getInfoFromShared("isfirststart"));
		assertEquals(MainActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertTrue(g.isFinishing());
	}

	@Test
	public void dutyShowsDisclaimerBackCloses() {
		DutyActivity d = start(DutyActivity.class);
		// innerText gathers the text of every view under the decor view, so the disclaimer can be
		// found wherever it sits.
		assertTrue(ShadowView.innerText(d.getWindow().getDecorView()).contains(d.getString(R.string.duty_content)));
		d.findViewById(R.id.back_image_button).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void baseActivityProgressAndToastFromSubclass() {
		Sub s = start(Sub.class);
		s.showProgress(R.string.dialog_progress_text);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(s.getString(R.string.dialog_progress_text), ((ShadowProgressDialog) shadowOf(d)).getMessage().toString());
		s.closeProgress();
		assertFalse(d.isShowing());
		s.toast(R.string.dataerror);
		assertEquals(s.getString(R.string.dataerror), toast());
	}

	@Test
	public void forgetSecretCodeCountdownChecksAndReset() throws Exception {
		Host host = new Host();
		try {
			ForgetSecretActivity f = start(ForgetSecretActivity.class);
			View get = f.findViewById(R.id.get_validate_button), ok = f.findViewById(R.id.ok_button);
			View wait = f.findViewById(R.id.vericodegetlayout);
			TextView left = f.findViewById(R.id.timeleft);
			// With the account empty, the click should only show a toast and send no request.
			get.performClick();
			assertEquals(f.getString(R.string.login_account_empty), toast());
			type(f, R.id.account_edit, "13800000000");
			get.performClick();
			// The toast follows a server reply handled off the main thread, so the test waits in
			// real time rather than just idling.
			assertTrue(Host.until(() -> "验证码已发送".equals(toast()), 5000));
			assertEquals(View.GONE, get.getVisibility());
			assertEquals(View.VISIBLE, wait.getVisibility());
			// The countdown starts at 60 and each simulated second lowers it by one.
			assertEquals("60", left.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("59", left.getText().toString());
			// 提交前的检查
			ok.performClick();
			assertEquals(f.getString(R.string.register_validatecode_empty), toast());
			type(f, R.id.validate_edit, "x");
			ok.performClick();
			assertEquals(f.getString(R.string.login_secret_empty), toast());
			// A password with &, +, space and % checks that the value reaches the server
			// unchanged; the stub's passwords map is read later to confirm this.
			type(f, R.id.secret_edit, "p&w+1 %");
			type(f, R.id.secret_confirm_edit, "pw2");
			ok.performClick();
			assertEquals(f.getString(R.string.register_secret_notequal), toast());
			type(f, R.id.secret_confirm_edit, "p&w+1 %");
			ok.performClick();
			// A wrong code should keep the screen open and its progress dialog closed.
			assertTrue(Host.until(() -> "验证码错误".equals(toast()), 5000));
			assertFalse(f.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// codeFor returns the code the stub issued for this account.
			type(f, R.id.validate_edit, StubServer.codeFor("13800000000"));
			ok.performClick();
			assertTrue(Host.until(() -> "密码修改成功".equals(toast()), 5000));
			assertEquals("p&w+1 %", ReflectionHelpers.<Map<String, String>>getStaticField(StubServer.class, "passwords").get("13800000000"));
			assertTrue(f.isFinishing());
			// Sixty more simulated seconds use up the countdown, after which the get button should
			// return and the wait layout hide.
			for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.VISIBLE, get.getVisibility());
			assertEquals(View.GONE, wait.getVisibility());
		} finally {
			host.stop();
		}
		// 服务器连不上
		ForgetSecretActivity f = start(ForgetSecretActivity.class);
		type(f, R.id.account_edit, "13800000000");
		f.findViewById(R.id.get_validate_button).performClick();
		assertTrue(Host.until(() -> f.getString(R.string.dataerror).equals(toast()), 20000));
	}
}

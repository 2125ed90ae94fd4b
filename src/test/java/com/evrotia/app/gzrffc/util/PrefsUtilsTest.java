package com.evrotia.app.gzrffc.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrotia.app.gzrffc.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedUserIsReadBackUnderTheReadersKeys() {
		User user = new User();
		user.Id = 42;
		user.Name = "13800000000";
		user.Passwd = "secret";
		user.NiName = "fan";
		user.HeadImage = "http://img.portal.example/head.jpg";

		PrefsUtils.saveUserPrefs(context, user);

		// GzrffcWorker logs in again with these two
		assertEquals("13800000000", PrefsUtils.getString(context, "user_name", ""));
		assertEquals("secret", PrefsUtils.getString(context, "user_passwd", ""));
		// ChangePasswdActivity, ChangeNicknameActivity, SendSpeechActivity, PersonalActivity
		assertEquals(42, PrefsUtils.getLong(context, "user_id", 0));
		assertEquals("fan", PrefsUtils.getString(context, "user_nickname", ""));
		assertEquals("http://img.portal.example/head.jpg",
				PrefsUtils.getString(context, "user_head", ""));
	}

}

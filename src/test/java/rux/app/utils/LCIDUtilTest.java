package rux.app.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rux.misc.Util;

/** The device user's language code, as DeviceUser reads it from the device locale; the katakana the site search folds. */
@RunWith(RobolectricTestRunner.class)
public class LCIDUtilTest {

	@Test
	@Config(qualifiers = "ar")
	public void deviceLanguageGivesItsCode() {
		// The "ar" qualifier makes Arabic the default locale. Its English display name maps to
		// 1025.
		assertEquals(1025, LCIDUtil.getLcidCode(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)));
		assertEquals(1033, LCIDUtil.getLcidCode("English"));
		// A language name with no entry gives 0.
		assertEquals(0, LCIDUtil.getLcidCode("Klingon"));
	}

	/** The site search folds full-width katakana to half-width, a voiced one to the kana and its mark. */
	@Test
	public void fullWidthKatakanaFoldsToHalfWidth() {
		// Two full-width characters become four, because each voiced one splits into a kana and
		// its separate voiced mark.
		assertEquals("\uFF77\uFF9E\uFF7B\uFF9E", Util.stringFullWidthToHalfWidth("\u30AE\u30B6"));
	}
}

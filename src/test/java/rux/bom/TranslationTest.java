/*
 * Plain JUnit checks of the app's texts. One scans the app's sources for MLHelper.get calls and
 * checks that each key has an English text. The other checks that a French default locale falls
 * back to English, and that an unknown key comes back as itself.
 */
package rux.bom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** The app's texts: MLHelper.get by Translation field, the English fallback and a missing key. */
public class TranslationTest {

	@Test
	public void everyKeyTheAppLooksUpHasItsEnglishText() throws Exception {
		// Only literal word keys match, so keys built at runtime are not checked.
		Pattern call = Pattern.compile("MLHelper\\.get\\(\"(\\w+)\"\\)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(f), "UTF-8"));
				while (m.find())
					assertNotNull(f + ": " + m.group(1), MLHelper.getWord((String) Translation.class.getDeclaredField(m.group(1)).get(null), "1033"));
			}
		}
	}

	@Test
	public void otherLanguagesFallBackToEnglishAndAMissingKeyToItself() {
		Locale device = Locale.getDefault();
		try {
			// The default locale is changed for the checks and restored in finally, so later tests
			// keep the device's locale.
			Locale.setDefault(Locale.FRENCH);
			assertEquals("Cancel", MLHelper.get("cancel"));
			// The text is a list of code = text pairs separated by semicolons, and the pair for
			// the asked code is returned.
			assertEquals("Annuler", MLHelper.getWord("1033 = Cancel;1036 = Annuler", "1036"));
			assertEquals("noSuchText", MLHelper.get("noSuchText"));
		} finally {
			Locale.setDefault(device);
		}
	}
}

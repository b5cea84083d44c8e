/*
 * Holds two static lookups: a table from characters of the Unicode Katakana block to one or two
 * characters of the Halfwidth forms block, and a chain of substring tests that turns a language
 * label into an integer locale code. The table is built once in the static initializer and then
 * published read-only. getLcidCode keeps no state; it walks its labels in a fixed order and
 * returns on the first label that contains the given text, so branch order decides which code a
 * short or shared fragment receives.
 */
package rux.app.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so it is used without creating an instance.
 */
public class LCIDUtil {
	
	/**
	 * Keyed by single characters from U+30A1 to U+30F4; each value is the replacement sequence in
	 * output order, of length one or two. A character that is not a key, including ones skipped
	 * inside that range, gives null from get rather than the character itself.
	 */
	public final static Map<Character, List<Character>>FULLTOHALF_KATAKANA;
	static {
		// Filled through a plain HashMap local so the final field is assigned exactly once,
		// already wrapped, at the end of the block; iteration order of the result does not follow
		// the order of the put calls.
		Map<Character, List<Character>>aMap=new HashMap<Character, List<Character>>();
	  aMap.put('\u30A1', Arrays.asList('\uFF67'));
	  aMap.put('\u30A2', Arrays.asList('\uFF71'));
	  aMap.put('\u30A3', Arrays.asList('\uFF68'));
	  aMap.put('\u30A4', Arrays.asList('\uFF72'));
	  aMap.put('\u30A5', Arrays.asList('\uFF69'));
	  aMap.put('\u30A6', Arrays.asList('\uFF73'));
	  aMap.put('\u30A7', Arrays.asList('\uFF6A'));
	  aMap.put('\u30A8', Arrays.asList('\uFF74'));
	  aMap.put('\u30A9', Arrays.asList('\uFF6B'));
	  aMap.put('\u30AA', Arrays.asList('\uFF75'));
	  aMap.put('\u30AB', Arrays.asList('\uFF76'));
	  // A two-element value repeats the base of the key before it and appends U+FF9E, e.g. U+30AB
	  // gives U+FF76 while U+30AC gives U+FF76 then U+FF9E. Each such key therefore adds one extra
	  // char to any converted string.
	  aMap.put('\u30AC', Arrays.asList('\uFF76', '\uFF9E'));
	  aMap.put('\u30AD', Arrays.asList('\uFF77'));
	  aMap.put('\u30AE', Arrays.asList('\uFF77', '\uFF9E'));
	  aMap.put('\u30AF', Arrays.asList('\uFF78'));
	  aMap.put('\u30B0', Arrays.asList('\uFF78', '\uFF9E'));
	  aMap.put('\u30B1', Arrays.asList('\uFF79'));
	  aMap.put('\u30B2', Arrays.asList('\uFF79', '\uFF9E'));
	  aMap.put('\u30B3', Arrays.asList('\uFF7A'));
	  aMap.put('\u30B4', Arrays.asList('\uFF7A', '\uFF9E'));
	  aMap.put('\u30B5', Arrays.asList('\uFF7B'));
	  aMap.put('\u30B6', Arrays.asList('\uFF7B', '\uFF9E'));
	  aMap.put('\u30B7', Arrays.asList('\uFF7C'));
	  aMap.put('\u30B8', Arrays.asList('\uFF7C', '\uFF9E'));
	  aMap.put('\u30B9', Arrays.asList('\uFF7D'));
	  aMap.put('\u30BA', Arrays.asList('\uFF7D', '\uFF9E'));
	  aMap.put('\u30BB', Arrays.asList('\uFF7E'));
	  aMap.put('\u30BC', Arrays.asList('\uFF7E', '\uFF9E'));
	  aMap.put('\u30BD', Arrays.asList('\uFF7F'));
	  aMap.put('\u30BE', Arrays.asList('\uFF7F', '\uFF9E'));
	  aMap.put('\u30BF', Arrays.asList('\uFF80'));
	  aMap.put('\u30C0', Arrays.asList('\uFF80', '\uFF9E'));
	  aMap.put('\u30C1', Arrays.asList('\uFF81'));
	  aMap.put('\u30C2', Arrays.asList('\uFF81', '\uFF9E'));
	  aMap.put('\u30C3', Arrays.asList('\uFF6F'));
	  aMap.put('\u30C4', Arrays.asList('\uFF82'));
	  aMap.put('\u30C5', Arrays.asList('\uFF82', '\uFF9E'));
	  aMap.put('\u30C6', Arrays.asList('\uFF83'));
	  aMap.put('\u30C7', Arrays.asList('\uFF83', '\uFF9E'));
	  aMap.put('\u30C8', Arrays.asList('\uFF84'));
	  aMap.put('\u30C9', Arrays.asList('\uFF84', '\uFF9E'));
	  aMap.put('\u30CA', Arrays.asList('\uFF85'));
	  aMap.put('\u30CB', Arrays.asList('\uFF86'));
	  aMap.put('\u30CC', Arrays.asList('\uFF87'));
	  aMap.put('\u30CD', Arrays.asList('\uFF88'));
	  aMap.put('\u30CE', Arrays.asList('\uFF89'));
	  // From U+30CF to U+30DD the keys come in threes sharing one base: alone, with U+FF9E and
	  // with U+FF9F, e.g. U+30CF, U+30D0 and U+30D1 all start with U+FF8A.
	  aMap.put('\u30CF', Arrays.asList('\uFF8A'));
	  aMap.put('\u30D0', Arrays.asList('\uFF8A', '\uFF9E'));
	  aMap.put('\u30D1', Arrays.asList('\uFF8A', '\uFF9F'));
	  aMap.put('\u30D2', Arrays.asList('\uFF8B'));
	  aMap.put('\u30D3', Arrays.asList('\uFF8B', '\uFF9E'));
	  aMap.put('\u30D4', Arrays.asList('\uFF8B', '\uFF9F'));
	  aMap.put('\u30D5', Arrays.asList('\uFF8C'));
	  aMap.put('\u30D6', Arrays.asList('\uFF8C', '\uFF9E'));
	  aMap.put('\u30D7', Arrays.asList('\uFF8C', '\uFF9F'));
	  aMap.put('\u30D8', Arrays.asList('\uFF8D'));
	  aMap.put('\u30D9', Arrays.asList('\uFF8D', '\uFF9E'));
	  aMap.put('\u30DA', Arrays.asList('\uFF8D', '\uFF9F'));
	  aMap.put('\u30DB', Arrays.asList('\uFF8E'));
	  aMap.put('\u30DC', Arrays.asList('\uFF8E', '\uFF9E'));
	  aMap.put('\u30DD', Arrays.asList('\uFF8E', '\uFF9F'));
	  aMap.put('\u30DE', Arrays.asList('\uFF8F'));
	  aMap.put('\u30DF', Arrays.asList('\uFF90'));
	  aMap.put('\u30E0', Arrays.asList('\uFF91'));
	  aMap.put('\u30E1', Arrays.asList('\uFF92'));
	  aMap.put('\u30E2', Arrays.asList('\uFF93'));
	  aMap.put('\u30E3', Arrays.asList('\uFF6C'));
	  aMap.put('\u30E4', Arrays.asList('\uFF94'));
	  aMap.put('\u30E5', Arrays.asList('\uFF6D'));
	  aMap.put('\u30E6', Arrays.asList('\uFF95'));
	  aMap.put('\u30E7', Arrays.asList('\uFF6E'));
	  aMap.put('\u30E8', Arrays.asList('\uFF96'));
	  aMap.put('\u30E9', Arrays.asList('\uFF97'));
	  aMap.put('\u30EA', Arrays.asList('\uFF98'));
	  aMap.put('\u30EB', Arrays.asList('\uFF99'));
	  aMap.put('\u30EC', Arrays.asList('\uFF9A'));
	  aMap.put('\u30ED', Arrays.asList('\uFF9B'));
	  aMap.put('\u30EE', Arrays.asList('\uFF9C'));
	  // U+30EE and U+30EF both map to U+FF9C, so the table is not one-to-one and cannot be
	  // inverted without losing which key was meant.
	  aMap.put('\u30EF', Arrays.asList('\uFF9C'));
	  // There are no entries for U+30F0 and U+30F1, so lookups of those two return null.
	  aMap.put('\u30F2', Arrays.asList('\uFF66'));
	  aMap.put('\u30F3', Arrays.asList('\uFF9D'));
	  // The last key reuses U+FF73, the value of U+30A6, and appends U+FF9E, the same two-char
	  // pattern as the entries above.
	  aMap.put('\u30F4', Arrays.asList('\uFF73', '\uFF9E'));
	  // The unmodifiableMap wrapper makes put or remove on the field throw
	  // UnsupportedOperationException; each value list comes from Arrays.asList, so its size is
	  // fixed too.
	  FULLTOHALF_KATAKANA=Collections.unmodifiableMap(aMap);
	}
	 
	 /**
	  * 	Returns an integer representing the locale of a given language
      *
      *		If the language is unrecognised, or currently unsupported,
      *		0 is returned.
      *
      *	@param	language		a string indicating the desired language, e.g. 'English - United Kingdom'	
      *	@return int representing the locale for the supplied language
      *		   0 if not found.
	  */
	public static int getLcidCode(String language) {
		
		// Each test asks whether the fixed label contains the argument, not the reverse, so any
		// substring of a label matches and the first label in the chain that contains it wins. For
		// example "English" reaches "English - United States" first and gives 1033, and "Canada"
		// gives 4105 from "English - Canada" before "French - Canada" is tried. Matching is
		// case-sensitive, so "english" falls through to 0. An empty argument is contained in every
		// string and returns 1078 here, and a null argument makes String.contains throw
		// NullPointerException.
		if ("Afrikaans - South Africa".contains(language)) {
			return 1078;
		}
		else if ("Albanian - Albania".contains(language)) {
			return 1052;
		}
		else if ("Amharic - Ethiopia".contains(language)) {
			return 1118;
		}
		else if ("Arabic - Saudi Arabia".contains(language)) {
			// The bare word "Arabic" stops at this first Arabic label with 1025; a country code
			// needs text only a later label contains, such as "Egypt" for 3073.
			return 1025;
		}
		else if ("Arabic - Algeria".contains(language)) {
			return 5121;
		}
		else if ("Arabic - Bahrain".contains(language)) {
			return 15361;
		}
		else if ("Arabic - Egypt".contains(language)) {
			return 3073;
		}
		else if ("Arabic - Iraq".contains(language)) {
			return 2049;
		}
		else if ("Arabic - Jordan".contains(language)) {
			return 11265;
		}
		else if ("Arabic - Kuwait".contains(language)) {
			return 13313;
		}
		else if ("Arabic - Lebanon".contains(language)) {
			return 12289;
		}
		else if ("Arabic - Libya".contains(language)) {
			return 4097;
		}
		else if ("Arabic - Morocco".contains(language)) {
			return 6145;
		}
		else if ("Arabic - Oman".contains(language)) {
			return 8193;
		}
		else if ("Arabic - Qatar".contains(language)) {
			return 16385;
		}
		else if ("Arabic - Syria".contains(language)) {
			return 10241;
		}
		else if ("Arabic - Tunisia".contains(language)) {
			return 7169;
		}
		else if ("Arabic - U.A.E.".contains(language)) {
			return 14337;
		}
		else if ("Arabic - Yemen".contains(language)) {
			return 9217;
		}
		else if ("Armenian - Armenia".contains(language)) {
			return 1067;
		}
		else if ("Assamese".contains(language)) {
			return 1101;
		}
		else if ("Azeri (Cyrillic)".contains(language)) {
			// A part in parentheses is also a substring: "(Cyrillic)" alone returns 2092 here, as
			// this is the first label containing it.
			return 2092;
		}
		else if ("Azeri (Latin)".contains(language)) {
			return 1068;
		}
		else if ("Basque".contains(language)) {
			return 1069;
		}
		else if ("Belarusian".contains(language)) {
			return 1059;
		}
		else if ("Bengali (India)".contains(language)) {
			// "Bengali" alone gives 1093 from this label; "Bangladesh" is needed to reach 2117.
			return 1093;
		}
		else if ("Bengali (Bangladesh)".contains(language)) {
			return 2117;
		}
		else if ("Bosnian (Bosnia/Herzegovina)".contains(language)) {
			return 5146;
		}
		else if ("Bulgarian".contains(language)) {
			return 1026;
		}
		else if ("Burmese".contains(language)) {
			return 1109;
		}
		else if ("Catalan".contains(language)) {
			return 1027;
		}
		else if ("Cherokee - United States".contains(language)) {
			return 1116;
		}
		else if ("Chinese - People's Republic of China".contains(language)) {
			return 2052;
		}
		else if ("Chinese - Singapore".contains(language)) {
			return 4100;
		}
		else if ("Chinese - Taiwan".contains(language)) {
			return 1028;
		}
		else if ("Chinese - Hong Kong SAR".contains(language)) {
			// Text "Hong Kong SAR" stops here with 3076 before the English label of that name is
			// tried, so 15369 needs "English" in the text.
			return 3076;
		}
		else if ("Chinese - Macao SAR".contains(language)) {
			return 5124;
		}
		else if ("Croatian".contains(language)) {
			return 1050;
		}
		else if ("Croatian (Bosnia/Herzegovina)".contains(language)) {
			// Reached only when the text is not contained in "Croatian" above: "Croatian" alone
			// stops at 1050, while "Croatian (" or the full label falls through to 4122.
			return 4122;
		}
		else if ("Czech".contains(language)) {
			return 1029;
		}
		else if ("Danish".contains(language)) {
			return 1030;
		}
		else if ("Divehi".contains(language)) {
			return 1125;
		}
		else if ("Dutch - Netherlands".contains(language)) {
			return 1043;
		}
		else if ("Dutch - Belgium".contains(language)) {
			return 2067;
		}
		else if ("Edo".contains(language)) {
			return 1126;
		}
		else if ("English - United States".contains(language)) {
			return 1033;
		}
		else if ("English - United Kingdom".contains(language)) {
			return 2057;
		}
		else if ("English - Australia".contains(language)) {
			return 3081;
		}
		else if ("English - Belize".contains(language)) {
			return 10249;
		}
		else if ("English - Canada".contains(language)) {
			return 4105;
		}
		else if ("English - Caribbean".contains(language)) {
			return 9225;
		}
		else if ("English - Hong Kong SAR".contains(language)) {
			return 15369;
		}
		else if ("English - India".contains(language)) {
			return 16393;
		}
		else if ("English - Indonesia".contains(language)) {
			return 14345;
		}
		else if ("English - Ireland".contains(language)) {
			return 6153;
		}
		else if ("English - Jamaica".contains(language)) {
			return 8201;
		}
		else if ("English - Malaysia".contains(language)) {
			return 17417;
		}
		else if ("English - New Zealand".contains(language)) {
			return 5129;
		}
		else if ("English - Philippines".contains(language)) {
			return 13321;
		}
		else if ("English - Singapore".contains(language)) {
			return 18441;
		}
		else if ("English - South Africa".contains(language)) {
			return 7177;
		}
		else if ("English - Trinidad".contains(language)) {
			return 11273;
		}
		else if ("English - Zimbabwe".contains(language)) {
			return 12297;
		}
		else if ("Estonian".contains(language)) {
			return 1061;
		}
		else if ("Faroese".contains(language)) {
			return 1080;
		}
		else if ("Farsi".contains(language)) {
			return 1065;
		}
		else if ("Filipino".contains(language)) {
			return 1124;
		}
		else if ("Finnish".contains(language)) {
			return 1035;
		}
		else if ("French - France".contains(language)) {
			return 1036;
		}
		else if ("French - Belgium".contains(language)) {
			return 2060;
		}
		else if ("French - Cameroon".contains(language)) {
			return 11276;
		}
		else if ("French - Canada".contains(language)) {
			return 3084;
		}
		else if ("French - Democratic Rep. of Congo".contains(language)) {
			return 9228;
		}
		else if ("French - Cote d'Ivoire".contains(language)) {
			return 12300;
		}
		else if ("French - Haiti".contains(language)) {
			return 15372;
		}
		else if ("French - Luxembourg".contains(language)) {
			return 5132;
		}
		else if ("French - Mali".contains(language)) {
			return 13324;
		}
		else if ("French - Monaco".contains(language)) {
			return 6156;
		}
		else if ("French - Morocco".contains(language)) {
			return 14348;
		}
		else if ("French - North Africa".contains(language)) {
			return 58380;
		}
		else if ("French - Reunion".contains(language)) {
			return 8204;
		}
		else if ("French - Senegal".contains(language)) {
			return 10252;
		}
		else if ("French - Switzerland".contains(language)) {
			// "Switzerland" alone stops here with 4108, since the French label comes before the
			// German and Italian ones; those need their language name in the text.
			return 4108;
		}
		else if ("French - West Indies".contains(language)) {
			return 7180;
		}
		else if ("Frisian - Netherlands".contains(language)) {
			return 1122;
		}
		else if ("Fulfulde - Nigeria".contains(language)) {
			return 1127;
		}
		else if ("FYRO Macedonian".contains(language)) {
			return 1071;
		}
		else if ("Gaelic (Ireland)".contains(language)) {
			return 2108;
		}
		else if ("Gaelic (Scotland)".contains(language)) {
			return 1084;
		}
		else if ("Galician".contains(language)) {
			return 1110;
		}
		else if ("Georgian".contains(language)) {
			return 1079;
		}
		else if ("German - Germany".contains(language)) {
			return 1031;
		}
		else if ("German - Austria".contains(language)) {
			return 3079;
		}
		else if ("German - Liechtenstein".contains(language)) {
			return 5127;
		}
		else if ("German - Luxembourg".contains(language)) {
			// Text "Luxembourg" never gets here; it stops at "French - Luxembourg" with 5132, so
			// 4103 needs the German prefix.
			return 4103;
		}
		else if ("German - Switzerland".contains(language)) {
			return 2055;
		}
		else if ("Greek".contains(language)) {
			return 1032;
		}
		else if ("Guarani - Paraguay".contains(language)) {
			return 1140;
		}
		else if ("Gujarati".contains(language)) {
			return 1095;
		}
		else if ("Hausa - Nigeria".contains(language)) {
			return 1128;
		}
		else if ("Hawaiian - United States".contains(language)) {
			return 1141;
		}
		else if ("Hebrew".contains(language)) {
			return 1037;
		}
		else if ("Hindi".contains(language)) {
			return 1081;
		}
		else if ("Hungarian".contains(language)) {
			return 1038;
		}
		else if ("Ibibio - Nigeria".contains(language)) {
			return 1129;
		}
		else if ("Icelandic".contains(language)) {
			return 1039;
		}
		else if ("Igbo - Nigeria".contains(language)) {
			return 1136;
		}
		else if ("Indonesian".contains(language)) {
			return 1057;
		}
		else if ("Inuktitut".contains(language)) {
			return 1117;
		}
		else if ("Italian - Italy".contains(language)) {
			return 1040;
		}
		else if ("Italian - Switzerland".contains(language)) {
			return 2064;
		}
		else if ("Japanese".contains(language)) {
			return 1041;
		}
		else if ("Kannada".contains(language)) {
			return 1099;
		}
		else if ("Kanuri - Nigeria".contains(language)) {
			return 1137;
		}
		else if ("Kashmiri".contains(language)) {
			return 2144;
		}
		else if ("Kashmiri (Arabic)".contains(language)) {
			// "Kashmiri" alone stops at 2144 above; "(Arabic)" or the full label is not contained
			// there and reaches 1120.
			return 1120;
		}
		else if ("Kazakh".contains(language)) {
			return 1087;
		}
		else if ("Khmer".contains(language)) {
			return 1107;
		}
		else if ("Konkani".contains(language)) {
			return 1111;
		}
		else if ("Korean".contains(language)) {
			return 1042;
		}
		else if ("Kyrgyz (Cyrillic)".contains(language)) {
			return 1088;
		}
		else if ("Lao".contains(language)) {
			return 1108;
		}
		else if ("Latin".contains(language)) {
			return 1142;
		}
		else if ("Latvian".contains(language)) {
			return 1062;
		}
		else if ("Lithuanian".contains(language)) {
			return 1063;
		}
		else if ("Malay - Malaysia".contains(language)) {
			return 1086;
		}
		else if ("Malay - Brunei Darussalam".contains(language)) {
			return 2110;
		}
		else if ("Malayalam".contains(language)) {
			return 1100;
		}
		else if ("Maltese".contains(language)) {
			return 1082;
		}
		else if ("Manipuri".contains(language)) {
			return 1112;
		}
		else if ("Maori - New Zealand".contains(language)) {
			return 1153;
		}
		else if ("Marathi".contains(language)) {
			return 1102;
		}
		else if ("Mongolian (Cyrillic)".contains(language)) {
			return 1104;
		}
		else if ("Mongolian (Mongolian)".contains(language)) {
			return 2128;
		}
		else if ("Nepali".contains(language)) {
			return 1121;
		}
		else if ("Nepali - India".contains(language)) {
			// Same pattern as the Croatian pair: "Nepali" stops at 1121, and only text that
			// "Nepali" does not contain, like the full label, reaches 2145.
			return 2145;
		}
		else if ("Norwegian (Bokm\u00e5l)".contains(language)) {
			return 1044;
		}
		else if ("Norwegian (Nynorsk)".contains(language)) {
			return 2068;
		}
		else if ("Oriya".contains(language)) {
			return 1096;
		}
		else if ("Oromo".contains(language)) {
			return 1138;
		}
		else if ("Papiamentu".contains(language)) {
			return 1145;
		}
		else if ("Pashto".contains(language)) {
			return 1123;
		}
		else if ("Polish".contains(language)) {
			return 1045;
		}
		else if ("Portuguese - Brazil".contains(language)) {
			return 1046;
		}
		else if ("Portuguese - Portugal".contains(language)) {
			return 2070;
		}
		else if ("Punjabi".contains(language)) {
			return 1094;
		}
		else if ("Punjabi (Pakistan)".contains(language)) {
			return 2118;
		}
		else if ("Quecha - Bolivia".contains(language)) {
			return 1131;
		}
		else if ("Quecha - Ecuador".contains(language)) {
			return 2155;
		}
		else if ("Quecha - Peru".contains(language)) {
			return 3179;
		}
		else if ("Rhaeto-Romanic".contains(language)) {
			return 1047;
		}
		else if ("Romanian".contains(language)) {
			return 1048;
		}
		else if ("Romanian - Moldava".contains(language)) {
			return 2072;
		}
		else if ("Russian".contains(language)) {
			return 1049;
		}
		else if ("Russian - Moldava".contains(language)) {
			// "Moldava" alone stops at "Romanian - Moldava" with 2072, and "Russian" alone stops
			// at 1049, so 2073 needs text such as "Russian - M".
			return 2073;
		}
		else if ("Sami (Lappish)".contains(language)) {
			return 1083;
		}
		else if ("Sanskrit".contains(language)) {
			return 1103;
		}
		else if ("Sepedi".contains(language)) {
			return 1132;
		}
		else if ("Serbian (Cyrillic)".contains(language)) {
			// "(Cyrillic)" already stops at the Azeri label, so this code needs "Serbian" in the
			// text; "Serbian" alone gives 3098 because the Cyrillic label comes first.
			return 3098;
		}
		else if ("Serbian (Latin)".contains(language)) {
			return 2074;
		}
		else if ("Sindhi - India".contains(language)) {
			return 1113;
		}
		else if ("Sindhi - Pakistan".contains(language)) {
			return 2137;
		}
		else if ("Sinhalese - Sri Lanka".contains(language)) {
			return 1115;
		}
		else if ("Slovak".contains(language)) {
			return 1051;
		}
		else if ("Slovenian".contains(language)) {
			return 1060;
		}
		else if ("Somali".contains(language)) {
			return 1143;
		}
		else if ("Sorbian".contains(language)) {
			return 1070;
		}
		else if ("Spanish - Spain (Modern Sort)".contains(language)) {
			// "Spanish" alone, or "Sort", returns 3082 from this first Spanish label;
			// "Traditional" reaches 1034 next.
			return 3082;
		}
		else if ("Spanish - Spain (Traditional Sort)".contains(language)) {
			return 1034;
		}
		else if ("Spanish - Argentina".contains(language)) {
			return 11274;
		}
		else if ("Spanish - Bolivia".contains(language)) {
			return 16394;
		}
		else if ("Spanish - Chile".contains(language)) {
			return 13322;
		}
		else if ("Spanish - Colombia".contains(language)) {
			return 9226;
		}
		else if ("Spanish - Costa Rica".contains(language)) {
			return 5130;
		}
		else if ("Spanish - Dominican Republic".contains(language)) {
			return 7178;
		}
		else if ("Spanish - Ecuador".contains(language)) {
			return 12298;
		}
		else if ("Spanish - El Salvador".contains(language)) {
			return 17418;
		}
		else if ("Spanish - Guatemala".contains(language)) {
			return 4106;
		}
		else if ("Spanish - Honduras".contains(language)) {
			return 18442;
		}
		else if ("Spanish - Latin America".contains(language)) {
			return 58378;
		}
		else if ("Spanish - Mexico".contains(language)) {
			return 2058;
		}
		else if ("Spanish - Nicaragua".contains(language)) {
			return 19466;
		}
		else if ("Spanish - Panama".contains(language)) {
			return 6154;
		}
		else if ("Spanish - Paraguay".contains(language)) {
			return 15370;
		}
		else if ("Spanish - Peru".contains(language)) {
			return 10250;
		}
		else if ("Spanish - Puerto Rico".contains(language)) {
			return 20490;
		}
		else if ("Spanish - United States".contains(language)) {
			return 21514;
		}
		else if ("Spanish - Uruguay".contains(language)) {
			return 14346;
		}
		else if ("Spanish - Venezuela".contains(language)) {
			return 8202;
		}
		else if ("Sutu".contains(language)) {
			return 1072;
		}
		else if ("Swahili".contains(language)) {
			return 1089;
		}
		else if ("Swedish".contains(language)) {
			return 1053;
		}
		else if ("Swedish - Finland".contains(language)) {
			// "Finland" alone also reaches this label, since no earlier label contains it.
			return 2077;
		}
		else if ("Syriac".contains(language)) {
			return 1114;
		}
		else if ("Tajik".contains(language)) {
			return 1064;
		}
		else if ("Tamazight (Arabic)".contains(language)) {
			return 1119;
		}
		else if ("Tamazight (Latin)".contains(language)) {
			return 2143;
		}
		else if ("Tamil".contains(language)) {
			return 1097;
		}
		else if ("Tatar".contains(language)) {
			return 1092;
		}
		else if ("Telugu".contains(language)) {
			return 1098;
		}
		else if ("Thai".contains(language)) {
			return 1054;
		}
		else if ("Tibetan - Bhutan".contains(language)) {
			return 2129;
		}
		else if ("Tibetan - People's Republic of China".contains(language)) {
			return 1105;
		}
		else if ("Tigrigna - Eritrea".contains(language)) {
			return 2163;
		}
		else if ("Tigrigna - Ethiopia".contains(language)) {
			return 1139;
		}
		else if ("Tsonga".contains(language)) {
			return 1073;
		}
		else if ("Tswana".contains(language)) {
			return 1074;
		}
		else if ("Turkish".contains(language)) {
			return 1055;
		}
		else if ("Turkmen".contains(language)) {
			return 1090;
		}
		else if ("Uighur - China".contains(language)) {
			return 1152;
		}
		else if ("Ukrainian".contains(language)) {
			return 1058;
		}
		else if ("Urdu".contains(language)) {
			return 1056;
		}
		else if ("Urdu - India".contains(language)) {
			// Text "India" alone never gets here: "Bengali (India)" is the first label containing
			// it and returns 1093, so the India variants need their language name in the text.
			return 2080;
		}
		else if ("Uzbek (Cyrillic)".contains(language)) {
			return 2115;
		}
		else if ("Uzbek (Latin)".contains(language)) {
			return 1091;
		}
		else if ("Venda".contains(language)) {
			return 1075;
		}
		else if ("Vietnamese".contains(language)) {
			return 1066;
		}
		else if ("Welsh".contains(language)) {
			return 1106;
		}
		else if ("Xhosa".contains(language)) {
			return 1076;
		}
		else if ("Yi".contains(language)) {
			return 1144;
		}
		else if ("Yiddish".contains(language)) {
			return 1085;
		}
		else if ("Yoruba".contains(language)) {
			return 1130;
		}
		else if ("Zulu".contains(language)) {
			return 1077;
		}
		else if ("HID (Human Interface Device)".contains(language)) {
			// The final label matches by substring like the others, so "Device" alone gives 1279.
			return 1279;
		}
		else {
			// Reached only when no label contains the text, such as wrong case like "english" or
			// any text longer than every label.
			return 0;
		}
	}
    }

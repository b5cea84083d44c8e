package bramevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The demo's job and the rules that differ between the two reading orders. The demo is an Applet,
 * which cannot be built headless, so its text is made here the way its updateTextArea makes it.
 */
public class BooleanExpressionTest {

	/** What the demo's text area shows for an expression: "tree == value". */
	private static String shown(String expression, boolean leftToRight) throws MalformedBooleanException {
		BooleanExpression be = leftToRight ? BooleanExpression.readLeftToRight(expression)
				: BooleanExpression.readRightToLeft(expression);
		// The same "tree == value" text the demo builds.
		return be.toString() + " == " + be.booleanValue();
	}

	@Test
	public void demoShowsTheTreeAndItsValueOrTheError() throws Exception {
		// The demo's default text, in both choices of its list.
		assertEquals("(((!true) && false) || true) == true", shown("!true&&false||true", true));
		// Read from the right, the && takes the whole (false || true), while ! still binds only to
		// the first true.
		assertEquals("((!true) && (false || true)) == false", shown("!true&&false||true", false));
		// A rule as WSHelper.appRuleInterpreter writes it, spaces and trailing space included.
		assertEquals("(true && (false || true)) == true", shown("true && (false || true) ", true));

		// Every rejection, even of the empty string, must name the position where reading failed.
		String[] malformed = {"", "true &&", "true & false", "(true", "true)", "true false", "null && true"};
		for (String expression : malformed) {
			try {
				shown(expression, true);
				// Reached only if the expression was accepted.
				fail("read: \"" + expression + "\"");
			} catch (MalformedBooleanException e) {
				// The message is the assertion text, so a failure shows what was reported.
				assertTrue(e.getMessage(), e.getMessage().contains("at position"));
			}
		}
	}

	@Test
	public void chainsGroupInReadingOrderWhileParenthesesAndNotDoNot() throws Exception {
		// && and || have one precedence: the chain groups from the side it is read from.
		assertEquals("((true || true) && false) == false", shown("true || true && false", true));
		assertEquals("(true || (true && false)) == true", shown("true || true && false", false));
		assertEquals("(((false && true) && true) || true) == true", shown("false&&true&&true||true", true));
		assertEquals("(false && (true && (true || true))) == false", shown("false&&true&&true||true", false));
		// Parentheses and ! read the same in both orders.
		for (boolean leftToRight : new boolean[] {true, false}) {
			assertEquals("(true || (true && false)) == true", shown("true || (true && false)", leftToRight));
			// ! binds tighter than &&, so !!false is read as one operand in both orders.
			assertEquals("((!(!false)) && true) == false", shown("!!false && true", leftToRight));
		}
	}
}

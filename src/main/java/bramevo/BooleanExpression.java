package bramevo;

import java.util.ArrayList;
import java.util.List;

/**
 * Boolean expression read from a string made of true, false, !, &&, ||, parentheses and spaces.
 * 
 * && and || have the same precedence: a chain of them is grouped in reading order, so
 * "true || true && false" read left to right is "((true || true) && false)" and read right to
 * left is "(true || (true && false))". ! applies to the operand that follows it.
 */
public final class BooleanExpression implements IBoolean {

    /** Root of the tree of the expression. */
    private IBoolean iBoolean;

    /**
     * Constructor.
     * 
     * @param newIBoolean the root of the tree of the expression
     */
    private BooleanExpression(IBoolean newIBoolean) {
        this.iBoolean = newIBoolean;
    }

    /**
     * Reads an expression, grouping chains of && and || from the left.
     * 
     * @param expression the string to read, e.g. "!true&&false||true"
     * @return the expression read
     * @throws MalformedBooleanException if the string is not a well formed expression
     */
    public static BooleanExpression readLeftToRight(String expression) throws MalformedBooleanException {
        return new BooleanExpression(new Reader(expression, true).read());
    }

    /**
     * Reads an expression, grouping chains of && and || from the right.
     * 
     * @param expression the string to read, e.g. "!true&&false||true"
     * @return the expression read
     * @throws MalformedBooleanException if the string is not a well formed expression
     */
    public static BooleanExpression readRightToLeft(String expression) throws MalformedBooleanException {
        return new BooleanExpression(new Reader(expression, false).read());
    }

    /**
     * Boolean value of the expression.
     * 
     * @return the value of the tree read
     */
    @Override
    public boolean booleanValue() {
        return iBoolean.booleanValue();
    }

    /**
     * String representation of the tree read, each operation in parentheses.
     * 
     * @return e.g. "(((!true) && false) || true)"
     */
    @Override
    public String toString() {
        return iBoolean.toString();
    }

    /**
     * Reads one string into a tree of IBoolean nodes.
     */
    private static final class Reader {

        /** The string read. */
        private String expression;

        /** Whether chains of && and || are grouped from the left. */
        private boolean leftToRight;

        /** Tokens of the string: true, false, !, &&, ||, ( and ). */
        private List<String> tokens = new ArrayList<String>();

        /** Position in the string of each token. */
        private List<Integer> positions = new ArrayList<Integer>();

        /** Index of the next token to read. */
        private int index;

        Reader(String newExpression, boolean newLeftToRight) {
            this.expression = newExpression;
            this.leftToRight = newLeftToRight;
        }

        /**
         * Reads the whole string.
         * 
         * @return the root of the tree
         * @throws MalformedBooleanException if the string is not a well formed expression
         */
        IBoolean read() throws MalformedBooleanException {
            split();
            IBoolean iBoolean = readChain();
            if (index < tokens.size()) {
                throw malformed("Unexpected '" + tokens.get(index) + "'");
            }
            return iBoolean;
        }

        /**
         * Splits the string into tokens, skipping spaces.
         */
        private void split() throws MalformedBooleanException {
            int i = 0;
            while (i < expression.length()) {
                char c = expression.charAt(i);
                int start = i;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                } else if (c == '!' || c == '(' || c == ')') {
                    i++;
                } else if (c == '&' || c == '|') {
                    if (i + 1 >= expression.length() || expression.charAt(i + 1) != c) {
                        throw new MalformedBooleanException("Expected '" + c + c + "' at position " + i
                                + " of \"" + expression + "\"");
                    }
                    i += 2;
                } else if (Character.isLetter(c)) {
                    while (i < expression.length() && Character.isLetter(expression.charAt(i))) {
                        i++;
                    }
                    String word = expression.substring(start, i);
                    if (!word.equals("true") && !word.equals("false")) {
                        throw new MalformedBooleanException("Unknown word '" + word + "' at position " + start
                                + " of \"" + expression + "\"");
                    }
                } else {
                    throw new MalformedBooleanException("Unexpected character '" + c + "' at position " + i
                            + " of \"" + expression + "\"");
                }
                tokens.add(expression.substring(start, i));
                positions.add(start);
            }
        }

        /**
         * Reads operands joined by && and ||, up to a ) or the end.
         */
        private IBoolean readChain() throws MalformedBooleanException {
            List<IBoolean> operands = new ArrayList<IBoolean>();
            List<String> operators = new ArrayList<String>();
            operands.add(readOperand());
            while (index < tokens.size() && (tokens.get(index).equals("&&") || tokens.get(index).equals("||"))) {
                operators.add(tokens.get(index));
                index++;
                operands.add(readOperand());
            }

            // The same operands and operators, grouped from one end or the other.
            IBoolean iBoolean;
            if (leftToRight) {
                iBoolean = operands.get(0);
                for (int i = 0; i < operators.size(); i++) {
                    iBoolean = operation(iBoolean, operators.get(i), operands.get(i + 1));
                }
            } else {
                iBoolean = operands.get(operands.size() - 1);
                for (int i = operators.size() - 1; i >= 0; i--) {
                    iBoolean = operation(operands.get(i), operators.get(i), iBoolean);
                }
            }
            return iBoolean;
        }

        /**
         * Reads true, false, a ! and its operand, or a chain in parentheses.
         */
        private IBoolean readOperand() throws MalformedBooleanException {
            if (index >= tokens.size()) {
                throw malformed("Expected true, false, '!' or '('");
            }
            String token = tokens.get(index);
            if (token.equals("true") || token.equals("false")) {
                index++;
                // Inside this package Boolean is bramevo.Boolean.
                return new Boolean(token.equals("true"));
            } else if (token.equals("!")) {
                index++;
                return new BooleanNotOperation(readOperand());
            } else if (token.equals("(")) {
                index++;
                IBoolean iBoolean = readChain();
                if (index >= tokens.size() || !tokens.get(index).equals(")")) {
                    throw malformed("Expected ')'");
                }
                index++;
                return iBoolean;
            }
            throw malformed("Expected true, false, '!' or '(' but found '" + token + "'");
        }

        private static IBoolean operation(IBoolean left, String operator, IBoolean right) {
            if (operator.equals("&&")) {
                return new BooleanAndOperation(left, right);
            }
            return new BooleanOrOperation(left, right);
        }

        /**
         * Exception for the token at index, or for the end of the string.
         */
        private MalformedBooleanException malformed(String what) {
            int position = index < positions.size() ? positions.get(index) : expression.length();
            return new MalformedBooleanException(what + " at position " + position + " of \"" + expression + "\"");
        }
    }
}

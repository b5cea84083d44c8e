package bramevo;

/**
 * Boolean and operation.
 */
final class BooleanAndOperation implements IBoolean {

    /** Left operand. */
    private IBoolean leftIBoolean;

    /** Right operand. */
    private IBoolean rightIBoolean;

    /**
     * Constructor.
     *
     * @param newLeftIBoolean the left operand
     * @param newRightIBoolean the right operand
     */
    BooleanAndOperation(IBoolean newLeftIBoolean, IBoolean newRightIBoolean) {
        if (newLeftIBoolean == null) {
            throw new IllegalArgumentException("newLeftIBoolean is null");
        }
        if (newRightIBoolean == null) {
            throw new IllegalArgumentException("newRightIBoolean is null");
        }

        this.leftIBoolean = newLeftIBoolean;
        this.rightIBoolean = newRightIBoolean;
    }

    /**
     * Boolean value of the and of two boolean expressions.
     * 
     * @return leftIBoolean.booleanValue() && rightIBoolean.booleanValue()
     */
    @Override
    public boolean booleanValue() {
        return leftIBoolean.booleanValue() && rightIBoolean.booleanValue();
    }

    /**
     * String representing the and.
     * 
     * @return the string "(leftIBoolean && rightIBoolean)"
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(leftIBoolean);
        buffer.append(" && ");
        buffer.append(rightIBoolean);
        buffer.append(")");

        return buffer.toString();
    }

}

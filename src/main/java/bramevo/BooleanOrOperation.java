package bramevo;

/**
 * Boolean or operation.
 */
final class BooleanOrOperation implements IBoolean {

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
    BooleanOrOperation(IBoolean newLeftIBoolean, IBoolean newRightIBoolean) {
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
     * Boolean value of the or of two boolean expressions.
     * 
     * @return leftIBoolean.booleanValue() || rightIBoolean.booleanValue()
     */
    @Override
    public boolean booleanValue() {
        return leftIBoolean.booleanValue() || rightIBoolean.booleanValue();
    }

    /**
     * String representing the or.
     * 
     * @return the string "(leftIBoolean || rightIBoolean)"
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        buffer.append(leftIBoolean);
        buffer.append(" || ");
        buffer.append(rightIBoolean);
        buffer.append(")");

        return buffer.toString();
    }

}

package bramevo;

/**
 * Boolean not operation.
 */
final class BooleanNotOperation implements IBoolean {
    
    /** Boolean expression that we are taking the not of the the result of. */
    private IBoolean iBoolean;

    /**
     * Constructor.
     *
     * @param newIBoolean the boolean expression to take the not of
     */
    BooleanNotOperation(IBoolean newIBoolean) {
        // Rejecting null here means booleanValue and toString need no null check of their own.
        if (newIBoolean == null) {
            throw new IllegalArgumentException("newIBoolean is null");
        }
        
        this.iBoolean = newIBoolean;
    }
    
    /**
     * Boolean value of the not of a boolean expression.
     * 
     * @return the !iBoolean.booleanValue()
     */
    @Override
    public boolean booleanValue() {
        return ! iBoolean.booleanValue();
    }

    /**
     * String representing the boolean value of the not.
     * 
     * @return the string "(!iBoolean)"
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The parentheses keep nested negations readable. For example, a not of a not of true
        // prints "(!(!true))".
        buffer.append("(!");
        buffer.append(iBoolean);
        buffer.append(")");
        
        return buffer.toString();
    }

}

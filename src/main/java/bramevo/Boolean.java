package bramevo;

/**
 * Constant boolean value.
 */
final class Boolean implements IBoolean {
    
    /** Boolean value. */
    private boolean booleanValue;
    
    /**
     * Constructor.
     * 
     * @param newBooleanValue the boolean value that this will represent.
     */
    Boolean(boolean newBooleanValue) {
        // The value is fixed here. Nothing in the class changes it later.
        this.booleanValue = newBooleanValue;
    }

    /**
     * Boolean value.
     * 
     * @return the boolean value that this represents.
     */
    @Override
    public boolean booleanValue() {
        return booleanValue;
    }

    /**
     * String representation of this (true/false).
     * 
     * @return the string representation of the boolean value that this represents.
     */
    @Override
    public String toString() {
        // Concatenating with "" yields "true" or "false".
        return "" + booleanValue;
    }
}

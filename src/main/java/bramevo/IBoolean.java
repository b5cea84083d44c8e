package bramevo;

/**
 * Node of a boolean expression: a constant or an operation on other nodes.
 */
interface IBoolean {

    /**
     * Boolean value.
     * 
     * @return the boolean value that this node evaluates to.
     */
    boolean booleanValue();
}

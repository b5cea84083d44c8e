package bramevo;

/**
 * Thrown when a string is not a well formed boolean expression.
 */
public class MalformedBooleanException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param message what is wrong and where.
     */
    public MalformedBooleanException(String message) {
        super(message);
    }
}

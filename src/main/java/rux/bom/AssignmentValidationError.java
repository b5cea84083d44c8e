/*
 * Read-only view of a validation result Tuple, giving its valid flag and error message, each
 * looked up by key on every call.
 */
package rux.bom;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class AssignmentValidationError extends BomTuple {
    
    public AssignmentValidationError(Tuple t)
    {
        this.tuple = t;
    }

    public String getError()
    {
        return tuple.getElemByKey("error").getStringVal();
    }

    public boolean getValid()
    {
        return tuple.getElemByKey("valid").getBooleanVal();
    }
}

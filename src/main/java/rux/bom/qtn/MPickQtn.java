package rux.bom.qtn;

import rux.bom.QtnData;

/**
 * Multiple-choice picklist question: SPickQtn sees this type through its multi flag, shows check
 * boxes, stores a "vector" of the checked option names and does not move on by itself.
 */
public class MPickQtn extends SPickQtn {

    /**
     * This class adds no behaviour; its type alone turns on SPickQtn's multi flag.
     */
    public MPickQtn(QtnData data) {
        super(data);
    }
}

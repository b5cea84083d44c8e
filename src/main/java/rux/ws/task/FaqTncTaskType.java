/*
 * Selects the WSHelper fetch that a FaqTnCTask runs: each constant overrides call with its own
 * request and returns TNC or FAQ as a BomTuple.
 */
package rux.ws.task;

import rux.bom.FAQ;
import rux.bom.TNC;
import rux.ws.BomTuple;
import rux.ws.WSHelper;

public enum FaqTncTaskType {
    TNC_TASK_TYPE {
        @Override
        public TNC call(String orgId, String lcid) {
            return WSHelper.getTNC(orgId, lcid);
        }
    },
    FAQ_TASK_TYPE {
        @Override
        public FAQ call(String orgId, String lcid) {
            return WSHelper.getFAQ(orgId, lcid);
        }
    };

    public abstract BomTuple call(String orgId, String lcid);

}

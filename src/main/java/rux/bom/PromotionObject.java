/*
 * Null-tolerant accessors for an object that may be a Promotion: any other value, null included,
 * yields 0 for the ids and an empty string for the link.
 */
package rux.bom;

public class PromotionObject {

    public static long getId(Object promotion) {
        return (promotion instanceof Promotion) ? ((Promotion) promotion).getId() : 0;
    }

    public static long getAttachmentId(Object promotion) {
        return (promotion instanceof Promotion) ? ((Promotion) promotion).getAttachmentId() : 0;
    }

    public static long getOrgId(Object promotion) {
        return (promotion instanceof Promotion) ? ((Promotion) promotion).getOrgId() : 0;
    }

    public static String getLink(Object promotion) {
        return (promotion instanceof Promotion) ? ((Promotion) promotion).getLink() : "";
    }
}

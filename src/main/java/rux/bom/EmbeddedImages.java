/*
 * Maps question-type Symbols to drawable resource ids. The map is built once when the class
 * initialises and is looked up by getImageResourceByType. isEmbeddedImageType checks membership
 * against a separate hand-written list, which currently names the same 31 symbols as the map.
 * Adding a symbol to one place and not the other makes a symbol pass the check yet fail the
 * lookup, or the reverse. Animated variants are separate keys, and some of them point at static
 * drawables.
 */
package rux.bom;

import java.util.HashMap;

import rux.app.R;
import rux.misc.Global;
import rux.ws.Symbol;

// Public interface to embedded image resources
public final class EmbeddedImages {

    /**
     * Filled once by getEmbeddedImages during class initialisation. Every lookup reads this one
     * shared instance.
     */
    public static final HashMap<Symbol, Integer> embeddedImages = getEmbeddedImages();
    
    /**
     * get returns null for a symbol not in the map, and unboxing that null to int throws
     * NullPointerException. Check isEmbeddedImageType first.
     */
    static public int getImageResourceByType(Symbol type) {
        return embeddedImages.get(type);
    }


    // A HashMap between the symbols and
    // references to the corresponding image resources.
    static public HashMap<Symbol, Integer> getEmbeddedImages() {
        // Each call builds a new map, so a caller of this method gets a copy separate from the
        // static field.
        HashMap<Symbol, Integer> embeddedImages = new HashMap<Symbol, Integer>();

        // Keys match only when Symbol's equals and hashCode agree with these Global constants.
        embeddedImages.put(Global.MALE_SYM, R.drawable.ic_qtn_male);
        embeddedImages.put(Global.FEMALE_SYM, R.drawable.ic_qtn_female);
        embeddedImages.put(Global.YES_SYM, R.drawable.ic_qtn_yes);
        embeddedImages.put(Global.NO_SYM, R.drawable.ic_qtn_no);

        embeddedImages.put(Global.DINE_IN_SYM, R.drawable.ic_qtn_dine_in);
        embeddedImages.put(Global.TAKE_AWAY_SYM, R.drawable.ic_qtn_take_away);
        embeddedImages.put(Global.DRIVE_THRU_SYM, R.drawable.ic_qtn_drive_thru);
        embeddedImages.put(Global.DELIVERY_SYM, R.drawable.ic_qtn_delivery);
        embeddedImages.put(Global.CAFE_SYM, R.drawable.ic_qtn_cafe);
        embeddedImages.put(Global.KIOSK_SYM, R.drawable.ic_qtn_kiosk);
                
        // Rating categories map to icons named without the ic_qtn_ prefix that the answer symbols
        // above use.
        embeddedImages.put(Global.HOSPITALITY_SYM, R.drawable.ic_hospitality);
        embeddedImages.put(Global.CLEANLINESS_SYM, R.drawable.ic_cleanliness);
        embeddedImages.put(Global.QUALITY_SYM, R.drawable.ic_quality);

        embeddedImages.put(Global.QUALITY_FOOD_SYM, R.drawable.ic_quality_food);
        embeddedImages.put(Global.QUALITY_BURGER_SYM, R.drawable.ic_quality_burger);
        embeddedImages.put(Global.SPEED_SYM, R.drawable.ic_speed);
        embeddedImages.put(Global.ACCURACY_SYM, R.drawable.ic_accuracy);
        embeddedImages.put(Global.ACCURACY_TICK_SYM, R.drawable.ic_accuracy_tick);

        embeddedImages.put(Global.FREEFORM_COMMENT_SYM, R.drawable.ic_freeform_comment);

        embeddedImages.put(Global.VISIT_DATE_SYM, R.drawable.ic_visit_date);
        embeddedImages.put(Global.VISIT_TIME_SYM, R.drawable.ic_visit_time);
        
        // Animation images
        embeddedImages.put(Global.ANIMATED_MALE_SYM, R.drawable.ic_animation_male);
        embeddedImages.put(Global.ANIMATED_FEMALE_SYM, R.drawable.ic_animation_female);
        // The animated yes and no keys reuse the static yes and no drawables, unlike the other
        // animated keys.
        embeddedImages.put(Global.ANIMATED_YES_SYM, R.drawable.ic_qtn_yes);
        embeddedImages.put(Global.ANIMATED_NO_SYM, R.drawable.ic_qtn_no);
        embeddedImages.put(Global.ANIMATED_DINE_IN_SYM, R.drawable.ic_animation_dine_in);
        embeddedImages.put(Global.ANIMATED_TAKE_AWAY_SYM, R.drawable.ic_animation_take_away);
        embeddedImages.put(Global.ANIMATED_DRIVE_THRU_SYM, R.drawable.ic_animation_drive_thru);
        embeddedImages.put(Global.ANIMATED_DELIVERY_SYM, R.drawable.ic_animation_delivery);
        embeddedImages.put(Global.ANIMATED_CAFE_SYM, R.drawable.ic_animation_cafe);
        embeddedImages.put(Global.ANIMATED_KIOSK_SYM, R.drawable.ic_animation_kiosk);
                
        return embeddedImages;
    }

    
    /**
     * The constant is the receiver of each equals call, so Symbol.equals decides the match. The
     * map lookup relies on hashCode as well.
     */
    static public boolean isEmbeddedImageType(Symbol type)
    {
        return (Global.MALE_SYM.equals(type) ||
                Global.FEMALE_SYM.equals(type) ||
                Global.YES_SYM.equals(type) ||
                Global.NO_SYM.equals(type) ||
                Global.DINE_IN_SYM.equals(type) ||
                Global.TAKE_AWAY_SYM.equals(type) ||
                Global.DRIVE_THRU_SYM.equals(type) ||
                Global.DELIVERY_SYM.equals(type) ||
                Global.CAFE_SYM.equals(type) ||
                Global.KIOSK_SYM.equals(type) ||
        
                Global.HOSPITALITY_SYM.equals(type) ||
                Global.CLEANLINESS_SYM.equals(type) ||
                Global.QUALITY_SYM.equals(type) ||
                Global.QUALITY_FOOD_SYM.equals(type) ||
                Global.QUALITY_BURGER_SYM.equals(type) ||
                Global.SPEED_SYM.equals(type) ||
                Global.ACCURACY_SYM.equals(type) ||
                Global.ACCURACY_TICK_SYM.equals(type) ||

                Global.FREEFORM_COMMENT_SYM.equals(type) ||
                
                Global.VISIT_DATE_SYM.equals(type) ||
                Global.VISIT_TIME_SYM.equals(type) ||
                
                Global.ANIMATED_MALE_SYM.equals(type) ||
                Global.ANIMATED_FEMALE_SYM.equals(type) ||
                Global.ANIMATED_YES_SYM.equals(type) ||
                Global.ANIMATED_NO_SYM.equals(type) ||
                Global.ANIMATED_DINE_IN_SYM.equals(type) ||
                Global.ANIMATED_TAKE_AWAY_SYM.equals(type) ||
                Global.ANIMATED_DRIVE_THRU_SYM.equals(type) ||
                Global.ANIMATED_DELIVERY_SYM.equals(type) ||
                Global.ANIMATED_CAFE_SYM.equals(type) ||
                Global.ANIMATED_KIOSK_SYM.equals(type));
    }
}

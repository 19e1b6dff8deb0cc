/*
 * Shares ready-made AdSet.AdType constants, each built from two ints that the constant name
 * repeats; names ending in ANY pass -1 as the second value.
 */
package unnamed;

import com.cs.bd.ad.params.AdSet;

public class AdTypes {
    /**
     * As static finals, one instance of each is shared by every class that reads it.
     */
    public static final AdSet.AdType ADTYPE_8_ANY = new AdSet.AdType(8, -1);
    public static final AdSet.AdType ADTYPE_8_3 = new AdSet.AdType(8, 3);
    public static final AdSet.AdType ADTYPE_8_5 = new AdSet.AdType(8, 5);
    public static final AdSet.AdType ADTYPE_8_2 = new AdSet.AdType(8, 2);

    public static final AdSet.AdType ADTYPE_39_ANY = new AdSet.AdType(39, -1);
    public static final AdSet.AdType ADTYPE_39_3 = new AdSet.AdType(39, 3);
    public static final AdSet.AdType ADTYPE_39_1 = new AdSet.AdType(39, 1);
    public static final AdSet.AdType ADTYPE_39_2 = new AdSet.AdType(39, 2);
    public static final AdSet.AdType ADTYPE_2_ANY = new AdSet.AdType(2, -1);
    public static final AdSet.AdType ADTYPE_11_ANY = new AdSet.AdType(11, -1);

    public static final AdSet.AdType ADTYPE_0_1= new AdSet.AdType(0, 1);
    public static final AdSet.AdType ADTYPE_0_ANY= new AdSet.AdType(0, -1);
}

/*
 * Preference keys that GooglePayManager uses for the current and last paid state, the expired
 * flag, the cached SKU JSON and the hasFree flag.
 */
package unnamed;

public class PayStateKeys {
    public static String currentStateKey = "sp_key_current_pay_state";
    public static String lastStateKey = "sp_key_last_pay_state";
    public static String expiredStateKey = "sp_key_exired_state";
    public static String subSkusKey = "sp_key_sub_skus";
    public static String hasFreeKey = "sp_key_hasfree";

}

/*
 * Values stored under "key_newapp_switch_local": on is 1 and off is 2, and unset (-1) is the
 * default read when nothing is stored.
 */
package unnamed;

public class SwitchValues {
    public static int on = 1;
    public static int off = 2;
    public static int unset = -1;
}

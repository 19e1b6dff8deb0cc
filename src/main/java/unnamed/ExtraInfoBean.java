/*
 * Carries one extra statistics record; all four text fields start empty, so senders never append
 * null.
 */
package unnamed;

/**
 * 102统计的额外数据
 */
public class ExtraInfoBean {
    public String data;
    public String type;
    public String extra1;
    public String extra2;

    private ExtraInfoBean() {
        data = "";
        type = "";
        extra1 = "";
        extra2 = "";
    }

    public static ExtraInfoBean create() {
        return new ExtraInfoBean();
    }
}

/*
 * Holds a force-install statistics record and turns it into one separator-joined line. create()
 * fills fixed type, code and flag values, empty extras and the user id from ProManager. serialize
 * writes a constant leading number and then the nine fields in a fixed order.
 */
package unnamed;

public class ForceInstallBean {
    public String value;
    public String type;
    public String flag;
    public String code;
    public String extra1;
    public String extra2;
    public String extra3;
    public String userId;
    public String extra4;

    private ForceInstallBean() {
    }

    public static ForceInstallBean create() {
        ForceInstallBean forceInstallBean = new ForceInstallBean();
        forceInstallBean.type = "force_install";
        forceInstallBean.code = String.valueOf(344);
        forceInstallBean.flag = "1";
        forceInstallBean.value = "";
        forceInstallBean.extra1 = "";
        forceInstallBean.extra2 = "";
        forceInstallBean.extra3 = "";
        forceInstallBean.userId = ProManager.getInstance().getUserId();
        forceInstallBean.extra4 = "";
        return forceInstallBean;
    }

    /**
     * Every field, including the last, is followed by the separator, so the output ends with it.
     * With "||" and empty extras the line starts -584||||force_install||1||344||. A null field is
     * written as the text null.
     */
    public String serialize(String separator) {
        StringBuilder sb = new StringBuilder();
        sb.append(-584).append(separator);
        sb.append(value).append(separator);
        sb.append(type).append(separator);
        sb.append(flag).append(separator);
        sb.append(code).append(separator);
        sb.append(extra1).append(separator);
        sb.append(extra2).append(separator);
        sb.append(extra3).append(separator);
        sb.append(userId).append(separator);
        sb.append(extra4).append(separator);
        return sb.toString();
    }
}

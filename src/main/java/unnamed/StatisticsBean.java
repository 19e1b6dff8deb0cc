/*
 * Holds the fields of one operation statistics record, all starting as empty strings so that
 * reporters can append them without null checks. StatisticsReporter joins these fields into its
 * upload line. A record whose operateId stays empty is never sent.
 */
package unnamed;

/**
 * Statistics101映射类
 */
public class StatisticsBean {
    /**
     * 操作位ID
     */
    public String operateId;
    /**
     * 统计对象
     */
    public String statisticsObject;
    /**
     * 入口
     */
    public String entrance;
    /**
     * Tab
     */
    public String tab;
    /**
     * 接入点
     */
    public String location;

    /**
     * 统计对象2
     */
    public String relativeObject;
    /**
     * 备注
     */
    public String remark;

    public StatisticsBean() {
        operateId = "";
        statisticsObject = "";
        entrance = "";
        tab = "";
        location = "";
        relativeObject = "";
        remark = "";
    }

    public static StatisticsBean create() {
        return new StatisticsBean();
    }

    /**
     * Labels use m-prefixed names and the name Statistics101Bean rather than the field and class
     * names; reportStatisticsFields logs this text.
     */
    @Override
    public String toString() {
        return "Statistics101Bean{" +
                "mOperateId='" + operateId + '\'' +
                ", mStatisticsObject='" + statisticsObject + '\'' +
                ", mEntrance='" + entrance + '\'' +
                ", mTab='" + tab + '\'' +
                ", mLocation='" + location + '\'' +
                ", mRelativeObject='" + relativeObject + '\'' +
                ", mRemark='" + remark + '\'' +
                '}';
    }
}

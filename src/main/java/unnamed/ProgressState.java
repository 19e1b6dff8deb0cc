package unnamed;

/**
 * 保存当前值、总值与完成标志的实体。
 */
public class ProgressState {
    public int current; // 当前进度值
    public int total;   // 总进度值
    /**
     * Plain public fields; nothing here keeps current within total or sets done.
     */
    public boolean done; // 是否完成
}

package unnamed;

/**
 * 保存已选数、总数与完成标志的实体。
 */
public class ProgressState {
    public int totalCount;    // 列表中的总数
    public int selectedCount; // 已选中的数量
    /**
     * Plain public fields; nothing here keeps selectedCount within totalCount or sets done.
     */
    public boolean done; // 是否完成
}

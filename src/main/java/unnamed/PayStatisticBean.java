package unnamed;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/**
 * One purchase statistic: which product, which step (operateId) and whether it ended paid ("1")
 * or not ("0"), as the statistics line the SDK uploads.
 */
public class PayStatisticBean {
    private static final int PAY_LOG_ID = 45;

    public String productId;
    public String operateId;
    public String payResult;
    private final String userId;

    public PayStatisticBean(Context context) {
        userId = StatisticsManager.getUserId(context);
    }

    public String build() {
        return PAY_LOG_ID + "||" + userId + "||" + operateId + "||" + productId + "||" + payResult;
    }
}

package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The remote ad config (AB section 503), read with Gson: its AB test and filter ids and one item
 * per ad place with its limits.
 */
public class AdConfig {
    @SerializedName("abtest_id")
    private int abtestId;
    @SerializedName("filter_id")
    private int filterId;
    @SerializedName("cfgs")
    private List<Item> items;

    public int getAbtestId() {
        return abtestId;
    }

    public int getFilterId() {
        return filterId;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        @SerializedName("max_count")
        private int maxCount;
        @SerializedName("first_position")
        private int firstPosition;
        @SerializedName("interval")
        private int interval;

        public int getMaxCount() {
            return maxCount;
        }

        public int getFirstPosition() {
            return firstPosition;
        }

        public int getInterval() {
            return interval;
        }
    }
}

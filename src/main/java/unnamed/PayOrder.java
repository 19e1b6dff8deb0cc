package unnamed;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order of the pay flow: the user's token, the product, its price (in cents) and description,
 * the extra info (the currency the user saw), and what the server and Google give back (order id,
 * Google order id, paid). Kept as JSON while the order is incomplete. The no-ads products are
 * subscriptions.
 */
public class PayOrder {
    private static final Gson gson = new Gson();

    private String token;
    private String sku;
    private long amount;
    private String itemContent;
    private String itemType = "subs";
    private String extraInfo;
    private String identifier;
    private String orderId;
    private String googleOrderId;
    private PaymentChannel channel;
    private boolean paid;

    public PayOrder(String token, String sku, long amount, String itemContent) {
        this.token = token;
        this.sku = sku;
        this.amount = amount;
        this.itemContent = itemContent;
    }

    public static PayOrder fromJson(String json) {
        return gson.fromJson(json, PayOrder.class);
    }

    public static String toJson(PayOrder order) {
        return gson.toJson(order);
    }

    public String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public long getAmount() {
        return amount;
    }

    public String getItemContent() {
        return itemContent;
    }

    public String getItemType() {
        return itemType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** The currency the user saw, handed in as the extra info. */
    public String getCurrency() {
        return extraInfo;
    }

    /** The user the order is recovered for, when one was given. */
    public String getUserId() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** Sent with the preorder as its attached info. */
    public JSONObject getExtra() {
        if (extraInfo == null) {
            return null;
        }
        try {
            return new JSONObject().put("extra_info", extraInfo);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public void setChannel(PaymentChannel channel) {
        this.channel = channel;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}

/*
 * Holds one subscription product, filled in by querySubscriptions and cached as a Gson JSON array
 * under subSkusKey. Every field is a string taken as-is from the pay SDK's detail object, and the
 * periods come from its raw JSON. The fields are package-private, so Gson serializes them through
 * reflection rather than accessors.
 */
package unnamed;

public class SkuInfo {
    /**
     * The price string returned by SkuDetailInfo.getPrice, kept unparsed.
     */
    String price;
    String productId;//包月 包季 包年
    /**
     * Empty when the raw detail JSON lacks the key, and null if that JSON failed to parse.
     */
    String subscriptionPeriod;//订阅周期
    String freeTrialPeriod;//免费试用周期
    String currencyCode;

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String sp) {
        this.subscriptionPeriod = sp;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * No getter exists for this field, so the value reaches callers only through the cached JSON.
     */
    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}

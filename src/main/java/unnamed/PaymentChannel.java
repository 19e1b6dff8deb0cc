package unnamed;

/**
 * The payment platform an order is paid through (google).
 */
public class PaymentChannel {
    private String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}

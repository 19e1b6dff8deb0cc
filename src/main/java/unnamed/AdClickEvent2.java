package unnamed;

/**
 * Posted when the full-screen ad of a slot has been closed, so the screen behind it goes on.
 */
public class AdClickEvent2 {
    private final int slotId;

    public AdClickEvent2(int slotId) {
        this.slotId = slotId;
    }

    public int getSlotId() {
        return slotId;
    }
}

package unnamed;

/**
 * Posted when the ad shown for a slot is clicked.
 */
public class AdClickEvent {
    private final int slotId;

    public AdClickEvent(int slotId) {
        this.slotId = slotId;
    }

    public int getSlotId() {
        return slotId;
    }
}

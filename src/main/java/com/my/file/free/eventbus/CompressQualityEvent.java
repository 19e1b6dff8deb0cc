package com.my.file.free.eventbus;

/**
 * The quality chosen for the compress page at a position.
 */
public class CompressQualityEvent {

    private final int position;
    private final int quality;

    public CompressQualityEvent(int position, int quality) {
        this.position = position;
        this.quality = quality;
    }

    public int getPosition() {
        return position;
    }

    public int getQuality() {
        return quality;
    }
}

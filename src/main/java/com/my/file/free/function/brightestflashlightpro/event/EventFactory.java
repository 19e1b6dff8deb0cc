/*
 * Central source of event objects: several event types are held as single static instances that
 * are reused on every request, while controller and blink events are built fresh on each call.
 * inCallLightEvent is public, so callers read and change its fields on that one shared object.
 */
package com.my.file.free.function.brightestflashlightpro.event;

public class EventFactory {
    private static final PulseEvent pulseEvent = new PulseEvent();
    private static final DefaultEvent defaultEvent = new DefaultEvent();
    private static final ScreenStateEvent screenStateEvent = new ScreenStateEvent();
    private static final FlashEnableEvent flashEnableEvent = new FlashEnableEvent();
    private static final IdleStateEvent idleStateEvent = new IdleStateEvent();
    private static final BlinkToggleEvent blinkToggleEvent = new BlinkToggleEvent();
    private static final ControlEvent controlEvent = new ControlEvent();

    public static final InCallLightEvent inCallLightEvent = new InCallLightEvent();

    public static DefaultEvent getDefaultEvent() {
        return defaultEvent;
    }

    public static FlashControllerEvent createControllerEvent(boolean isBlinkMode, int blinkLevel) {
        return new FlashControllerEvent(isBlinkMode, blinkLevel);
    }

    public static BlinkEvent createBlinkEvent(int blinkLevel, int timeLevel) {
        return new BlinkEvent(blinkLevel, timeLevel);
    }

    /**
     * The one shared FlashEnableEvent is changed in place and then returned. A caller that keeps
     * the returned object will see its flag overwritten by the next call.
     */
    public static FlashEnableEvent enableFlash(boolean enable) {
        flashEnableEvent.enabled = enable;
        return flashEnableEvent;
    }
}

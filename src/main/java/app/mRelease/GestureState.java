package app.mRelease;

/**
* Represents a listing of possible gesture states.
*/

public enum GestureState {NONE, SCROLLING, ZOOMING, DOUBLE_TAPPING, PIN_DRAGGING, BACKING, FORWARDING, SWITCHING, DOUBLE_TAP_ZOOMING, KILLING, KILLING_OFF, TEXT_SELECTING}

package app.mRelease;

public interface PermissionHandler {
	boolean isEnabled();
	boolean isActive();
	void bind(Bookmark bookmark);
	void setHandlers(GestureState gestureState, GestureState gestureState2);
}

package app.mRelease;

/**
 * Only gesture state changes matter here; each one triggers a relayout, and the other methods do
 * nothing.
 */
class ModeChangeListener implements PermissionHandler {
	final TabController owner;

	ModeChangeListener(TabController o) {
		owner = o;
	}

	@Override
	public void setHandlers(final GestureState oldState, final GestureState newState) {
		owner.scheduleUpdate("onModeChanged:" + oldState.name() + "->" + newState.name());
	}

	@Override
	public void bind(final Bookmark bm) {
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isActive() {
		return false;
	}
}

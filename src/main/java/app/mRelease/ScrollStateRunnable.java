/*
 * Carries a pager scroll state to a later run, where it asks the tab controller to schedule an
 * update tagged with that state.
 */
package app.mRelease;

class ScrollStateRunnable implements Runnable {
    final TabPageChangeListener listener;
    private final int state;

    ScrollStateRunnable(TabPageChangeListener listener, int state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        this.listener.controller.scheduleUpdate("onPageScrollStateChanged:" + this.state);
    }
}

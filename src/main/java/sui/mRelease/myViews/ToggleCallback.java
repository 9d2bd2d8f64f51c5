/*
 * Callback pair notified when something opens and when it closes.
 */
package sui.mRelease.myViews;

public interface ToggleCallback
{
    void onOpen();
    void onClose();
}

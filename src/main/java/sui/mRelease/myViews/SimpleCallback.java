/*
 * Callback with a single notification, fired on dismissal.
 */
package sui.mRelease.myViews;

public interface SimpleCallback {


    public void onDismiss();
}

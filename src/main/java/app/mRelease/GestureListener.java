/*
 * Feeds double-tap detection from Android's GestureDetector into the PageTouchHandler state
 * machine; the other callbacks only log. The down of a second tap moves the owner from NONE to
 * DOUBLE_TAPPING. A second up that stays within the touch slop turns that into DOUBLE_TAP_ZOOMING
 * and may page the web view. The owner runs the detector before its own switch, so any state set
 * or action rewritten here is seen by that switch on the same event.
 */
package app.mRelease;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import sui.mRelease.myViews.ZoomWebView;

class GestureListener	extends GestureDetector.SimpleOnGestureListener { 

	final PageTouchHandler owner;
	
	GestureListener(PageTouchHandler owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		BrowserUtils.log("onDoubleTap..");
		
		if(owner.state == GestureState.NONE){
			
			GestureState  tempState = owner.state;
			owner.state = GestureState.DOUBLE_TAPPING;
			// changeState passes owner.state to listeners as the new state, so state must be
			// assigned before the call.
			owner.changeState(tempState, owner.state);
			BrowserUtils.log("doubleTapping");

		}
        return true;
    }
	


	
	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
        BrowserUtils.log("onDoubleTapEvent..");

		// During a pin drag the double-tap event is ignored. Otherwise only the second tap's up
		// counts, within tap timeout plus double-tap timeout of that tap's down.
		if(owner.state == GestureState.PIN_DRAGGING){
			
		}else if(ev.getAction() == MotionEvent.ACTION_UP && ( ev.getEventTime() - owner.downEvent.getDownTime() ) < ViewConfiguration.getTapTimeout() + ViewConfiguration.getDoubleTapTimeout() ) { 
		    
			// Is this a double tap or the end of a pin zoom?
			boolean moveCriteria = (owner.touchSlop * owner.touchSlop) <= (ev.getX() - owner.downEvent.getX()) * (ev.getX() - owner.downEvent.getX()) + (ev.getY() - owner.downEvent.getY()) * (ev.getY() - owner.downEvent.getY());
			
			if(!moveCriteria){
				
			    GestureState  tempState = owner.state;
				owner.state = GestureState.DOUBLE_TAP_ZOOMING;
				owner.changeState(tempState, owner.state);
				BrowserUtils.log("doubleTapZooming");

                // A double tap near the top or bottom edge pages the web view.
                if( owner.activeView instanceof ZoomWebView){
                    if(BrowserSettings.enableDoubleTapTop && owner.currentEvent.getY() < owner.edgeHeight){
                        // ev is the owner's currentEvent, so after this callback the owner's
                        // switch reads ACTION_CANCEL. It returns to NONE and forwards a cancel to
                        // the active view instead of an up.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        ((ZoomWebView)owner.activeView).pageUp(true);
                    }else if(BrowserSettings.enableDoubleTapTop && (BrowserViews.contentFrame.getHeight() - owner.currentEvent.getY()) < owner.edgeHeight){
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        ((ZoomWebView)owner.activeView).pageDown(true);
                    }
                }
			}
			
		}
		
        return true;
    }

	@Override
	public boolean onDown(MotionEvent ev) {
        BrowserUtils.log("onDown..");
        // dispatchTouch discards the detector's result, so these return values do not change how
        // events are routed.
        return true;
	}
	
	@Override
	public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velx, float vely) {
        BrowserUtils.log("onFling..");
        return false;
	}
	
	
	@Override
	public void onLongPress(MotionEvent ev) {
        BrowserUtils.log("onLongPress..");
	}
	
	@Override
	public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dx, float dy) {
        BrowserUtils.log("onScroll..");
	
		return true;
	}

	@Override
	public void onShowPress(MotionEvent ev) {
        BrowserUtils.log("onShowPress..");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
        BrowserUtils.log("onSingleTapUp..");
		return true;
	}
}

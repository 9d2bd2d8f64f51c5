/*
 * A WebView subclass that turns raw touch events into its own gestures. These are two-finger pinch
 * zoom, one-finger drag zoom and zoom toggling on the second touch of a double tap, horizontal
 * swipes that change the visible entry of model.bvList, and vertical swipes that toggle full
 * screen. hookOnTouchEvent receives each MotionEvent. DOWN records the start point and decides
 * whether it continues a previous tap, MOVE acts on that state, and UP may rewrite the event to
 * ACTION_CANCEL and then resets the per-gesture fields. Zooming goes through panAndZoom, which
 * writes WebView's private scale fields by reflection and scrolls so the focus point stays in
 * place. The remaining methods reach private WebView members by reflection for pause and resume,
 * find, editing state, and text selection and copy.
 */
package sui.mRelease;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyWebView extends WebView {
	/*USED objects*/
	private MyBrowserSettings settings;
	private M model;
	private C controller;
	private V views;

	/*Constants*/
	private final float maxScale = 8.0f;
	/**
	 * Together with maxScale this bounds every scale computed by pinch zoom and panAndZoom to the
	 * range 0.2 to 8.0.
	 */
	private final float minScale = 0.2f;

	/*Gesture detection variables*/
	private float p1x = -1;
	/**
	 * The p1 and p2 pairs hold the last two-finger positions. A value of -1 in any of them means
	 * there is no baseline yet, so the next multi-touch MOVE only records positions.
	 */
	private float p1y = -1;
	private float p2x = -1;
	private float p2y = -1;
	/**
	 * Holds the last clamped pinch scale. A pinch step whose clamped result equals it is skipped,
	 * so pinching past a bound does nothing.
	 */
	private float lastScale = 1.5f;
	private boolean isCopying = false;
	/**
	 * The position of the previous UP. Together with lastDownX/Y it tells the next DOWN whether
	 * the previous touch was a tap, meaning its down-to-up travel was small.
	 */
	private float lastUpX = -1;
	private float lastUpY = -1;
	public boolean fromOutside = false; 
	private float lastDownX = -1;
	private float lastDownY = -1;
	private long lastDownT = 0;
	/**
	 * Set on a DOWN that follows a tap closely in time and space, that is, the second touch of a
	 * double tap. While it is set, a one-finger MOVE zooms instead of swiping.
	 */
	private boolean isDownContinuous = false;
	/**
	 * Cleared at the start of every event, so it only reports whether the current event was
	 * consumed by zooming.
	 */
	private boolean isHandled = false;
	private boolean isMTMode = false; //MultiTouch mode 
	/**
	 * The pixel thresholds here are values for a 240 dpi screen and are rescaled by
	 * setTapThresholds. The time threshold stays at 800 ms and also sets the window in which
	 * repeated double-tap zooms keep their direction.
	 */
	private float thresholdContinusTapDistance = 30;
	private float thresholdContinusTapTime = 800;
	private float thresholdTapDownUpDistance = 10;
	private float thresholdMoveResolution = 6;
	private float thresholdTabSwitching = 200;
	/**
	 * A downward swipe leaves full screen only when the finger's raw screen Y is above this line.
	 */
	private float thresholdMinPullDownRawY = 120;
	private int densityDpi = DisplayMetrics.DENSITY_DEFAULT; 
	/**
	 * The direction of the last double-tap zoom: 1.25 means in and 0.8 means out. It starts at
	 * 0.8, so the first double tap zooms in.
	 */
	private float lastZoomScale = 0.8f;
	private long lastZoomMillis = 0; //when last zoom action is started
	private boolean pinZoomEngaged = false;
	/**
	 * The reference point for drag zoom. It stays -1 until the first MOVE after drag zoom engages.
	 */
	private float pinX = -1;
	private float pinY = -1;
	/**
	 * The previous raw screen position during one-finger moves. It is reset to -1 on UP, so the
	 * first move of a gesture only records a position.
	 */
	private float lastRawMoveY = -1;
	private float lastRawMoveX = -1;
	/**
	 * While true, further swipe actions are blocked until a single-finger DOWN clears it. It
	 * starts true.
	 */
	private boolean swipeGestureHandled = true;
	/**
	 * Set on DOWN when the page sits at its left edge, or within 20 px of its right edge.
	 * Horizontal swipes are only considered in that case.
	 */
	private boolean downScrollXEnabled = false;
	
	/**
	 * densityDpi must be read before setTapThresholds because the thresholds scale with it.
	 * createdMillis is declared below with = 0, but field initializers run before the constructor
	 * body, so the timestamp set here is kept.
	 */
	public MyWebView(Context context) {
		super(context);
		settings = MyBrowserSettings.getInstance(context);
		model = M.getInstance(context);
		views = V.getInstance(context);
		controller = C.getInstance(context);
		createdMillis = System.currentTimeMillis();
		densityDpi = Helper.densityDpi;
		setTapThresholds();
	}	
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		settings = MyBrowserSettings.getInstance(context);
		model = M.getInstance(context);
		views = V.getInstance(context);
		controller = C.getInstance(context);
		createdMillis = System.currentTimeMillis();
		densityDpi = Helper.densityDpi;
		setTapThresholds();
	}
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		settings = MyBrowserSettings.getInstance(context);
		model = M.getInstance(context);
		views = V.getInstance(context);
		controller = C.getInstance(context);
		createdMillis = System.currentTimeMillis();
		densityDpi = Helper.densityDpi;
		setTapThresholds();
	}
	
	/*related variable*/
	public boolean isLoadingInterrupted = false; 

	/*initiatingWebView related variables*/
	public MyWebView initiatingWebView = null;
	/**
	 * setInitiatingWebView writes this field on the initiating view, not on the new one.
	 */
	private int _lastCurrentBackForwardListIndex = 0;
	public boolean markedAsRemoved = false;
	public Bitmap thumbnail = null;
	public long createdMillis = 0;
	public String scriptOnVisible = null;
	/**
	 * Updated on every UP or pointer UP in hookOnTouchEvent.
	 */
	public long lastUpMillis = 0;
	public long lastFinishedMillis = 0;
	public MyWebView getInitiatingWebView(){
		return initiatingWebView;
	}
	public int getLastCurrentBackForwardListIndex(){
		return _lastCurrentBackForwardListIndex;
	}
	/**
	 * A null argument clears the link and returns early.
	 */
	public void setInitiatingWebView(MyWebView initiatingWebView){
        if(initiatingWebView==null){
			this.initiatingWebView=null;
			return;
		}
		else{
			this.initiatingWebView=initiatingWebView;
		}
		
		// Progress values from 1 to 99 (still loading) store the initiating view's current index
		// plus one, so progress 40 with index 2 stores 3. Progress 0 or 100 leaves the index
		// alone.
		if(initiatingWebView.getProgress()%100!=0)
			initiatingWebView._lastCurrentBackForwardListIndex=initiatingWebView.copyBackForwardList().getCurrentIndex()+1;	
		// This tests the field of this view, not the initiating one, and turns a value of -1 into
		// 0.
		if(this._lastCurrentBackForwardListIndex==-1)
			this._lastCurrentBackForwardListIndex=0;			
	}
	/**
	 * Scales linearly from the 240 dpi baseline. For example, at 480 dpi thresholdTabSwitching
	 * becomes 200*480/240 = 400 px, and at 160 dpi it becomes about 133 px.
	 */
	private void setTapThresholds(){
		thresholdContinusTapDistance=30f*densityDpi/240;
		thresholdTapDownUpDistance=10f*densityDpi/240;
		
		/*SPECIAL*/
		thresholdTabSwitching = 200f*densityDpi/240;
		thresholdMoveResolution = 6f*densityDpi/240;
		thresholdMinPullDownRawY = 200f*densityDpi/240;
	}
	
	/**change ratio of zoom*/
	public void setMActualScale(float actualScale) throws Exception {        
	     // Walks every declared WebView field and writes mActualScale and its inverse, so 2.0 also
	     // stores 0.5. If a name is absent on the platform, nothing is written and no error is
	     // raised.
	     Class c = Class.forName("android.webkit.WebView");
	     Field[] fields = c.getDeclaredFields();
	     for (int i=0; i<fields.length; i++){
	    	 fields[i].setAccessible(true);
	    	 if(fields[i].getName().equals("mActualScale")){
	    		 fields[i].setFloat(this, actualScale);
	    	 }
	    	 if(fields[i].getName().equals("mInvActualScale")){
	    		 fields[i].setFloat(this, 1f/actualScale);
	    	 }
	     }		
	}
	
	/**
	 * Returns true while a zoom gesture owns the touch, and true right away once markedAsRemoved
	 * is set. It may also rewrite ev to ACTION_CANCEL on UP.
	 */
	public boolean hookOnTouchEvent(MotionEvent ev){
		boolean isTouchedForEdit=false;
		if(markedAsRemoved)
			return true;
		isHandled = false;
		/*request focus for the first time*/
		if(!hasFocus()){
			try{
				requestFocus();
			}catch(Exception e){
				Helper.log("Exception on requesting focus of webView: " + e.toString());
			}
		}
		// getAction keeps the pointer-index bits, so extra-pointer down and up events are matched
		// through the POINTER and POINTER_2 constants.
		int action = ev.getAction();
		int pointersNumber = ev.getPointerCount();
		String appendix=" ";
		float p1x_ = ev.getX(); 
		float p1y_ = ev.getY();
		
		if(action==MotionEvent.ACTION_MOVE){
			appendix += "move";
			/*FOR MT, and Scale*/
			if(pointersNumber>1){
				float p2x_ = ev.getX(1);
				float p2y_ = ev.getY(1);
				// The first multi-touch MOVE without a baseline, for example after a single-finger
				// DOWN, only records both points.
				if(p1x==-1||p2x==-1||p1y==-1||p2y==-1){
					p1x = p1x_;
					p1y = p1y_;
					p2x = p2x_;
					p2y = p2y_;		
				}
				else{
					appendix += "MT ";
					/*both distances are padded so that close fingers do not scale too abruptly*/
					double distOld = Math.sqrt((p2x-p1x)*(p2x-p1x)+(p2y-p1y)*(p2y-p1y)) + 50.0*densityDpi/240.0;
					double distNew = Math.sqrt((p2x_-p1x_)*(p2x_-p1x_)+(p2y_-p1y_)*(p2y_-p1y_)) + 50.0*densityDpi/240.0;
					// Example at 240 dpi: fingers moving from 100 px to 150 px apart give
					// (150+50)/(100+50) = 1.333, so scale 1.5 becomes 2.0. Changes under 1% keep
					// the old baseline, so slow motion adds up.
					if(Math.abs(distNew/distOld-1)>0.01){
						float scaleOld = getScale();
						float scale = scaleOld*(float)(distNew/distOld);
						if(scale>maxScale) scale = maxScale;
						if(scale<minScale) scale = minScale;
						if(scale != lastScale){
							lastScale = scale;
							try{
								// Passes the ratio to the current scale, with the midpoint between
								// the fingers as the focus point.
								panAndZoom(scale/scaleOld, (p1x_+p2x_)/2, (p1y_+p2y_)/2, false);
							}catch(Exception e){
							}
							// The baseline moves only when a zoom was applied.
							p1x = p1x_;
							p1y = p1y_;
							p2x = p2x_;
							p2y = p2y_;
						}
					} // end of if(Math.abs(distNew/distOld-1)>0.01)
					// Marks the event as consumed even when the scale did not change, so the later
					// UP cancels the touch.
					isHandled = true;
				}
			}else if(isDownContinuous){
				appendix += "-isDownContinuous";
				float distX = p1x_ - lastDownX;
				float distY = p1y_ - lastDownY;
				float dist = (float) Math.sqrt(distX*distX+distY*distY);
				// The threshold already scales with density. At 160 dpi that gives 6 × 2/3 = 4 px.
				if(dist >= this.thresholdMoveResolution&&this.settings.gesturePinZoom){
					pinZoomEngaged=true;
				}
				if(pinZoomEngaged){
					appendix += "PinZooming ";
					float scaleN = 1;
					if(pinX==-1||pinY==-1){
						pinX=p1x_;
						pinY=p1y_;
					}
					else{
						if(p1x_-pinX>0){
							// Only horizontal travel counts. At 240 dpi the factor is 1 + d/100,
							// so moving 10 px right gives 1.1. Moving 10 px left gives 1/1.1 ≈
							// 0.909, so equal moves left and right cancel out.
							scaleN=1+(p1x_-pinX)*4.8f/(80f*6*(densityDpi/240f));
							appendix += "Up ";
						}
						else{
							scaleN=1/(1-(p1x_-pinX)*4.8f/(80f*6*(densityDpi/240f)));
							appendix += "Down ";
						}
						// Steps under 1% keep pinX, so small moves add up. The zoom is anchored at
						// the DOWN point, not at the current finger.
						if(Math.abs(scaleN-1)>.01){
							appendix += (scaleN + " " + Math.abs(scaleN-1) + " ");
							this.panAndZoom(scaleN, this.lastDownX, this.lastDownY, false);
							pinX=p1x_;
							pinY=p1y_;				
						}
					}
					isHandled = true;
				}	
			}else{
				appendix += "-notDownContinous";
				float rawY = ev.getRawY();		
				float rawX = ev.getRawX();
				if(!this.swipeGestureHandled) {
					appendix += "-!swipeGestureHandled";
				
					if(this.downScrollXEnabled&&settings.gestureSwipeTabs){
						appendix += "-downScrollXEnabled";
						// A horizontal swipe needs travel from DOWN that is more than twice the
						// vertical travel and beyond thresholdTabSwitching. Rightward needs
						// scrollX to be 0, and leftward needs the right edge to be reached.
						float abs=Math.abs(p1y_-this.lastDownY);
						float relX = p1x_ - this.lastDownX;			
						if(relX>2*abs
								&&relX>this.thresholdTabSwitching
								&&this.getScrollX()==0&&!this.isCopying){
							if(model.bvList.size()>1){
								BV bv = (BV)this.getParent();
								// Wraps backwards. With 3 entries at index 0, (0-1+3)%3 = 2. A
								// parent missing from the list (indexOf -1) gives size-2.
								int newIndex =  (model.bvList.indexOf(bv)-1+model.bvList.size())%model.bvList.size();
								BV newBv = model.bvList.get(newIndex);
								
								// Switches only when the parent has no running animation and the
								// target is a different entry. Setting swipeGestureHandled then
								// blocks more switching until the next DOWN.
								if(bv!=null&&bv.getAnimation()==null&&bv!=newBv){
									controller.disappearingAnimation = views.animationSlideRightExit;
									model.setVisibleBvIndex(newIndex);
									this.swipeGestureHandled=true;
								}
							}
						}
						else if(relX < -2*abs
								&& relX<-this.thresholdTabSwitching
								&& this.getScrollX()+this.getWidth() >= this.computeHorizontalScrollRange()
								&&!this.isCopying){
							if(model.bvList.size()>1){
								BV bv = (BV)this.getParent();
								int currentIndex = model.bvList.indexOf(bv);
								// Wraps forward, so the last index goes to 0, and a missing parent
								// (-1) also goes to 0.
								int newIndex =  (currentIndex+1)%model.bvList.size();
								BV newBv = model.bvList.get(newIndex);
								
								if(bv!=null&&bv.getAnimation()==null&&bv!=newBv){
									controller.disappearingAnimation = views.animationSlideLeftExit;
									model.setVisibleBvIndex(newIndex);
									this.swipeGestureHandled=true;
								}			
							}
						}		
					} //End of if(this.downScrollXEnabled)
										
					// Vertical swipes use raw deltas between consecutive MOVEs, not distances from
					// DOWN.
					if(this.lastRawMoveY!=-1){
						appendix += "-lastRawMoveY !=-1";
						float relY = rawY - this.lastRawMoveY;
						float relX = rawX - this.lastRawMoveX;
						appendix += "-rawY=" + (int)rawY;
						boolean isVertical = false;
						// Example: a step with dy = -12 and dx = 4 gives 4/12 = 0.33, which is
						// under 0.5, so it counts as vertical and upward and switches full screen
						// on.
						if((Math.abs(relY)>5 && Math.abs(relX)/Math.abs(relY)<0.5)){
							isVertical = true;
						}else{
							isVertical = false;
						}
							
						if(isVertical&&!this.isCopying){
							appendix += "-isVertical";
							if(relY<0
									&&settings.gestureSwipeNotificationBar
									&&!Helper.getFullScreen()){
								Helper.setFullScreen(true);
								this.swipeGestureHandled = true;
							}
							else if(relY>0
									&&settings.gestureSwipeNotificationBar
									&&Helper.getFullScreen()
									&&rawY<this.thresholdMinPullDownRawY
									){
								Helper.setFullScreen(false);
								this.swipeGestureHandled = true;						
							}
						}	
					}	
					else{
						appendix += "-lastRawMoveY=-1";
					}
				}
				else{
					appendix += "-swipeGestureHandled";
				}
				// Updated on every one-finger move outside double-tap mode, even after a swipe was
				// handled.
				this.lastRawMoveY = rawY;
				this.lastRawMoveX = rawX;
			}
		}
		else if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN){
			// Every DOWN, including one for an extra pointer, calls onAnyClickEvent before any
			// gesture state changes.
			C.getInstance(Helper.context).onAnyClickEvent(this);
			// A second pointer cancels drag zoom and starts a pinch with a fresh baseline. A
			// single pointer instead re-arms swipes.
			if(pointersNumber>1){
				isDownContinuous = false;
				pinZoomEngaged = false;
				float p2x_ = ev.getX(1);
				float p2y_ = ev.getY(1);
				p1x = p1x_;
				p1y = p1y_;
				p2x = p2x_;
				p2y = p2y_;
				isMTMode = true;
			}	
			else{
				isMTMode = false;
				swipeGestureHandled = false;
			}
			// Compares this DOWN with the previous DOWN, and checks that the previous touch was a
			// tap. At 240 dpi, a DOWN 20 px from the last one whose UP moved 4 px, within 800 ms,
			// is continuous. lastDownT starts at 0, so the very first DOWN never is.
			float distNow = (float) Math.sqrt((lastDownX-p1x_)*(lastDownX-p1x_)+(lastDownY-p1y_)*(lastDownY-p1y_));
			long lastDownDt = System.currentTimeMillis()-lastDownT;
			float lastDownUpDist =(float) Math.sqrt((lastUpX-lastDownX)*(lastUpX-lastDownX)+(lastUpY-lastDownY)*(lastUpY-lastDownY));
			if(distNow < this.thresholdContinusTapDistance && lastDownUpDist < this.thresholdTapDownUpDistance && lastDownDt<this.thresholdContinusTapTime){
				isDownContinuous = true;
			}else{
				isDownContinuous = false;
			}			
            // Must come after the comparison above, which needs the previous DOWN values.
            lastDownX = p1x_;
            lastDownY = p1y_;
            lastDownT = System.currentTimeMillis();
            pinZoomEngaged = false;
            
            if(this.getScrollX()==0||this.getScrollX()+this.getWidth()+20>=this.computeHorizontalScrollRange()){
            	this.downScrollXEnabled = true;
            }
            else{
            	this.downScrollXEnabled = false;
            }
		}	
		else if(action==MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP){
			this.lastUpMillis = System.currentTimeMillis();
			// Rewrites the caller's event object to ACTION_CANCEL when the gesture was used for
			// zooming, so it does not end as a tap. isHandled was reset for this event, so the
			// second touch of a double tap counts when it drag-zoomed or tap-zooms below.
			if(isMTMode||isHandled||isDownContinuous&&(pinZoomEngaged||Math.hypot(p1x_-lastDownX,p1y_-lastDownY)<thresholdTapDownUpDistance)){
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}	
			if(isCopying){
				Helper.log("was Copying ");
				isCopying = false;
			}	
			// On a double tap without drag, the zoom repeats its last direction if the last
			// double-tap zoom was within thresholdContinusTapTime, and flips it otherwise.
			// Example: a 0.8 zoom two seconds ago leads to 1.25 and zoomIn.
			float distNow = (float) Math.sqrt((p1x_-lastDownX)*(p1x_-lastDownX)+(p1y_-lastDownY)*(p1y_-lastDownY));
			if(distNow < thresholdTapDownUpDistance && isDownContinuous && !pinZoomEngaged){
				appendix += "Tap ";
				long currentMillis = System.currentTimeMillis();
				float newScale;			
				if(currentMillis-this.lastZoomMillis < this.thresholdContinusTapTime){
					newScale = lastZoomScale;
				}
				else{
					if(lastZoomScale<1){
						newScale = 1.25f;
					}
					else{
						newScale = 0.8f;
					}
				}
				lastZoomMillis = currentMillis;
				lastZoomScale = newScale;
				float scaleNew = getScale()*newScale;
				//do things if absolutely tap
				try{
					// newScale only picks the direction; zoomIn and zoomOut apply WebView's own
					// step.
					if(lastZoomScale>1){
						appendix += "In ";
						this.zoomIn();
					}
					else{
						appendix += "Out ";			
						this.zoomOut();				
					}	
				}catch(Exception e){
				}			
				isHandled = true;
			}
            // Stores the UP point for the next DOWN's tap check, then clears every per-gesture
            // baseline.
            lastUpX = p1x_;
            lastUpY = p1y_;
			isDownContinuous = false;
			pinZoomEngaged = false;
			p1x = -1;
			p2x = -1;
			p1y = -1;
			p2y = -1;
			pinX = -1;
			pinY = -1;
			lastRawMoveY = -1;
			lastRawMoveX = -1;
			
			// On a pointer UP the count still includes the lifting finger, so multi-touch mode
			// ends only on the final UP.
			if(pointersNumber == 1){
				isMTMode = false;
			}	
			
			try {
				this.callsendViewSizeZoom();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		// A touch owned by zooming leaves the view focusable but not focusable in touch mode, and
		// the method returns true.
		if (this.isHandlingPanZooming()){
			this.setFocusable(true);
			this.setFocusableInTouchMode(false);
			isTouchedForEdit = true;
		}
		else {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);            					
		}
		return isTouchedForEdit;
	}
	
	/*If true, webView should be focusable but not focusable in touch mode; else also focusable in touch mode*/
	public boolean isHandlingPanZooming(){
		return (isMTMode || isDownContinuous || isHandled);
	}	
	
	/**If you do not want to pan when zooming with x = -1 or 0 and y = -1 or 0, then limitPan = true*/
	public void panAndZoom(float scale, float px, float py, boolean limitPan)	{
		// scale is relative to the current scale. scaleN is only used for the bound checks. When
		// it falls out of range, scale becomes the factor that lands exactly on the bound, so
		// scaleOld 6 with scale 2 gives 8/6 ≈ 1.333.
		float scaleN;
		float scaleOld = getScale();
		if(Math.abs((scale*scaleOld)-1)<0.001){
			scaleN = 1f;
		}
		else{
			scaleN = scale*scaleOld;
		}	
		if(scaleN > maxScale) scale = maxScale/scaleOld;
		if(scaleN < minScale) scale = minScale/scaleOld;
		try	{
			// A content point at scroll+px moves to scale*(scroll+px), so scrolling by the
			// difference keeps it under px. For example, scrollX 100, px 200 and scale 1.5 give
			// transX 150.
			float transX = (scale-1)*(getScrollX()+px);
			float transY = (scale-1)*(getScrollY()+py);
			/*if cursor approaches edge, we don't scroll the screen*/
			if(limitPan){
				if(getScrollX()+transX<0)transX = -getScrollX();
				if(getScrollY()+transY<0)transY = -getScrollY();
			}
			
			/*punchs in panning*/
			this.setMActualScale(scaleOld*scale);
			this.scrollBy((int)transX, (int)transY);
			this.invalidate();
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

	/**
	 * getDeclaredMethod searches WebView only. A missing method raises an exception that reaches
	 * the caller.
	 */
	public void callsendViewSizeZoom() throws Exception{
		Method method;
	    Class c = Class.forName("android.webkit.WebView");
	    method = c.getDeclaredMethod("sendViewSizeZoom");
	    method.setAccessible(true);
	    method.invoke(this);			
	}
	
	public void callonPause() throws Exception{
		Method method;
	    Class c = Class.forName("android.webkit.WebView");
	    method = c.getDeclaredMethod("onPause");
	    method.setAccessible(true);
	    method.invoke(this);	
	}
	
	public void callonResume() throws Exception{
		Method method;
	    Class c = Class.forName("android.webkit.WebView");
	    method = c.getDeclaredMethod("onResume");
	    method.setAccessible(true);
	    method.invoke(this);			
	}
	
	/**
	 * true resumes the view and false pauses it, through the reflective calls. Any failure is
	 * ignored.
	 */
	public void setFlashAndMore(boolean isUnblock){
		try {
			if(isUnblock){
				this.callonResume();
			}	
			else{
				this.callonPause();           
			}	
					
		} catch (Exception e1) {}
	}		
	
	/*Find function*/
	public void enableFindText(boolean isFind) throws Exception{
		// getMethod finds only public methods. Any failure is caught, so nothing reaches the
		// caller.
		try{
			Method method = WebView.class.getMethod("setFindIsUp", boolean.class);
			method.invoke(this, new Boolean(isFind));			
		}catch(Exception e){
		}
	}	
	
	/**Get a value of a field of a class by name*/
	public Object getPrivateField(String name) throws Exception{
		Object value;
		
		Class c = Class.forName("android.webkit.WebView");
	    Field[] fields = c.getDeclaredFields();
	    for (int i=0; i<fields.length; i++){
	    	if(name.equals(fields[i].getName())){
	    		try {
	    			fields[i].setAccessible(true);
					value = fields[i].get(this);
					return value;					
				} catch (IllegalAccessException e) {}    		
	    	}
	    }
	    return null;
	}
	
	/**Releases this WebView and its memory.
	 *Only code for this webView belongs here, nothing related to other components. */	
	public void destroyManually() {
		// Set first, so hookOnTouchEvent ignores any later events. destroy comes last, after
		// loading has stopped.
		markedAsRemoved = true;
		stopLoading();
		clearAnimation();
		clearDisappearingChildren();
		freeMemory();
		destroy();
	}
	
	/**
	 * A failed reflective call shows a toast and returns false.
	 */
	public boolean isInEditingMode(){ 
		boolean result=false;
		try {
			Method method;
		    Class c1 = Class.forName("android.webkit.WebView");
		    method = c1.getDeclaredMethod("inEditingMode");
		    method.setAccessible(true);
		    Object obj=method.invoke(this);			    
		    if(obj.toString() == "true"){
		    	result= true;
		    }	
		    else{
		    	result = false;
		    }	
		}catch (Exception e){
			Helper.Toast(e.toString());
		}
    	return result;
	}
	
	/**
	 * Filled when a selection starts on API level 8 and copied by asyncCopyHighlighted. On other
	 * versions it stays empty.
	 */
	private String tempCopyTextForFroyo="";
	public void callEmulateShiftHeld() {
	    try {
	        Method m = WebView.class.getDeclaredMethod("emulateShiftHeld", new Class[] {});
	        m.setAccessible(true);
	        m.invoke(this, new Object[] {});
	    } catch (Exception e) {
	    	Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
	    }
	}

	
	public void asyncCopyHighlighted(){
	    try {
	    	// On API level 8 this clears mShiftIsPressed, puts the stored text on the clipboard
	    	// and shows a toast only when that text is non-empty. Other versions invoke the
	    	// private commitCopy.
	    	if(Build.VERSION.SDK_INT==Build.VERSION_CODES.FROYO){
	            Field field=WebView.class.getDeclaredField("mShiftIsPressed");
	            field.setAccessible(true);
	            field.setBoolean(this, false);   
	            ClipboardManager cm =(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	            cm.setText(tempCopyTextForFroyo);
	            if(tempCopyTextForFroyo.length()>0)
	            	Helper.Toast(getContext().getString(R.string.text_copied));
	    	}
	    	else{
		        Method m = WebView.class.getDeclaredMethod("commitCopy", new Class[] {});
		        m.setAccessible(true);
		        m.invoke(this, new Object[] {});    		
	    	}
	    } catch (Exception e) {
	    	Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**Select text on webview*/
	public void highlight(int x, int y, int x1, int y1){
	        try {
	            Field field=WebView.class.getDeclaredField("mExtendSelection");
	            field.setAccessible(true);
	            field.setBoolean(this, false);        
	            
	            field=WebView.class.getDeclaredField("mShiftIsPressed");
	            field.setAccessible(true);
	            field.setBoolean(this, true);            
	        } catch (Exception e) {
		    	Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
		    }			
			// Converts view coordinates to content coordinates as (x+scroll)/scale, so x 300,
			// scrollX 100 and scale 2 give 200. The first call starts the selection and the second
			// extends it. Errors while setting the flags only show a toast, and the selection
			// still goes ahead.
			float mCurrentScale = this.getScale();
			int mContentX = this.getScrollX();
			int mContentY = this.getScrollY();
			int fx = (int) (((float) x + mContentX) / mCurrentScale);
			int fy = (int) (((float) y + mContentY) / mCurrentScale);
			int fx1 = (int) (((float) x1 + mContentX) / mCurrentScale);
			int fy1 = (int) (((float) y1 + mContentY) / mCurrentScale);	
			this.nativeMoveSelection(fx, fy, false);//init selection mod
			this.nativeMoveSelection(fx1, fy1, true);	
			this.invalidate();
	}
	/**Select text on WebView*/
    private void nativeMoveSelection(int fx, int fy, boolean extendSelection) {
    	// The starting call records mSelectX/Y before moving, then sets the touch and extend flags
    	// and, on API level 8, captures the selected text. An extending call only moves the
    	// selection and invalidates.
    	try {
    		if(!extendSelection){
                Field field=WebView.class.getDeclaredField("mSelectX");
                field.setAccessible(true);
                field.setInt(this, fx);        
                field=WebView.class.getDeclaredField("mSelectY");
                field.setAccessible(true);
                field.setInt(this, fy);
    		}
    		
            Method method = WebView.class.getDeclaredMethod("nativeMoveSelection",new Class[] { int.class, int.class, boolean.class });
            method.setAccessible(true);
            method.invoke(this, new Object[] { new Integer(fx), new Integer(fy),new Boolean(extendSelection) });	            
            if (!extendSelection) {
                Field field=WebView.class.getDeclaredField("mTouchSelection");
                field.setAccessible(true);
                field.setBoolean(this, true);
                field=WebView.class.getDeclaredField("mExtendSelection");
                field.setAccessible(true);
                field.setBoolean(this, true);
                if(Build.VERSION.SDK_INT==Build.VERSION_CODES.FROYO){
                    Method m = WebView.class.getDeclaredMethod("nativeGetSelection", new Class[] { });
                    m.setAccessible(true);
                	Object obj = m.invoke(this, new Object[] { });
                	if(obj == null){
                		this.tempCopyTextForFroyo = "";
                	}
                	else 
                		this.tempCopyTextForFroyo = obj.toString();
                }
            }
            if (extendSelection) {
                invalidate();
            }       	
    	}catch (Exception e) {
	    	Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
	    }
    }
}

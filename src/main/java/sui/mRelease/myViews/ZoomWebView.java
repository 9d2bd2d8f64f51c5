/*
 * Extends WebView with zoom, pause, resume and touch-cancel control, reaching non-public framework
 * members through reflection. Every reflective call catches its own failure: zoom helpers then do
 * nothing or return 1.0, and pause and resume leave their flag unchanged. Touch handling is
 * switched on or off by touchEnabled, and the last touch position feeds long-press reports. Scroll
 * changes restart a delayed ScrollEndTask, so listeners hear onScrollEnded only after scrolling
 * stops. setRendered marks the view rendered and tells listeners, either at once or later through
 * RenderTask.
 */
package sui.mRelease.myViews;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.mRelease.BrowserSettings;
import app.mRelease.BrowserUtils;
import sui.mRelease.dualpager.SplitViewPager;

public class ZoomWebView extends WebView {
	
	public long lastScrollTime=0;
	public boolean darkenApplied=false;
    public boolean loaded = false;
    /**
     * HTML held back while the view is paused; resumeWebView writes it into the element with id
     * 'content' and then clears it.
     */
    public String pendingHtml = null;
    private boolean touchEnabled=false;
    public SplitViewPager hostPager=null;
    public String label="";
    
    /**
     * Raw list of WebViewListener objects; addListener keeps out duplicates, and ScrollEndTask
     * reads it directly.
     */
    ArrayList listeners = new ArrayList();
    
    /**
     * Stays null when the reflective lookup fails, which turns every zoom helper into a no-op.
     */
    private Object zoomManager=null;

    private String title="";

	private long lastTouchUpTime = 0;
    
	private float lastTouchY;

	private float lastTouchX;
	private boolean rendered=false;
	private boolean paused=false;
	public boolean destroyed=false;
	
	public ZoomWebView(Context context) {
        super(context);
        initZoomManager();
    }
	
	private void initZoomManager() {
    	// Below API 17 page script could reach any Java class through the object's getClass().
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    		addJavascriptInterface(new JavaScriptInterface(), "xScope");
    	// On newer releases the zoom manager belongs to the provider object in WebView's mProvider
    	// field; on older ones it is a field of WebView itself. getSuperclass() reaches WebView
    	// only because this class extends it directly.
    	try {
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    			Field field = getClass().getSuperclass().getDeclaredField("mProvider");
    			field.setAccessible(true);
    			Object provider=field.get(this);
    			field = provider.getClass().getDeclaredField("mZoomManager");
    			field.setAccessible(true);
    			zoomManager = field.get(provider);
    		} else {
    			Field field = getClass().getSuperclass().getDeclaredField("mZoomManager");
    			field.setAccessible(true);
    			zoomManager = field.get(this);
    		}
    		
			// If the field holds null, toString throws, and the catch below logs the failure with
			// zoomManager left null.
			BrowserUtils.log("OK!"+zoomManager.toString());
		} catch (Exception e) {
			BrowserUtils.log("NOK!");
		}
	}
	
	/**
	 * Calls the framework's double-tap zoom at (x, y); any reflection failure is silently ignored.
	 */
	public void doubleTapZoom(float x,float y) {
		if (zoomManager!=null) {
			try {
				Class klazz = Class.forName("android.webkit.ZoomManager");
				Method method=klazz.getDeclaredMethod("handleDoubleTap",float.class, float.class);
				Object params[]={new Float(x),new Float(y)};
				method.invoke(zoomManager, params);
			} catch (Exception e) {
			}
		}
	}
	
	public void fitToReadingLevel(float x,float y) {
		// If the reading-level lookup fails it falls back to 1.0, though zoomTo does nothing
		// anyway when zoomManager is null.
		zoomTo(x, y, getReadingLevelScale(), true);
	}
	
	/**
	 * Sets the zoom center first, so the following scale change is anchored there; a is passed for
	 * both boolean arguments of setZoomScale.
	 */
	public void zoomTo(float x,float y,float level,boolean a) {
		if (zoomManager!=null) {
			try {
				Class klazz = Class.forName("android.webkit.ZoomManager");
				Method method=klazz.getDeclaredMethod("setZoomCenter",float.class, float.class);
				Object params[]={new Float(x),new Float(y)};
				method.invoke(zoomManager, params);
				method=klazz.getDeclaredMethod("setZoomScale",float.class, boolean.class, boolean.class);
				method.setAccessible(true);
				Object params1[]={new Float(level),new Boolean(a),new Boolean(a)};
				method.invoke(zoomManager, params1);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * paused becomes true only after the invoke succeeds, so a failed call leaves it false and the
	 * next call tries again.
	 */
	public void pauseWebView(String calledFrom) {
		if (!paused) {
			try {
				Class webviewClass = Class.forName("android.webkit.WebView");
	            Method m_onPause = webviewClass.getDeclaredMethod("onPause");
	            m_onPause.setAccessible(true);
	            m_onPause.invoke(this);
	            paused=true;
	        } catch(Exception e) {
	        	BrowserUtils.log("error on call_onPause");
	        }
		}
	}
	
	/**
	 * Adding the same listener twice has no effect.
	 */
	public void addListener(WebViewListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Below Jelly Bean it calls selectText and returns true only if that returned true; on newer
	 * releases nothing is called and false is returned. If the selectText call throws, it tries
	 * emulateShiftHeld and then a synthetic left-shift key-down, both returning false.
	 */
	public boolean emulateShift(){
		boolean selectionStarted=false;
		try {
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
				selectionStarted=WebView.class.getMethod("selectText").invoke(this).equals(new Boolean(true));
		} catch (Exception e) {
			try {
				WebView.class.getMethod("emulateShiftHeld").invoke(this);
			} catch (Exception e1) {
				KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
				shiftPressEvent.dispatch(this);
			}
		}
		return selectionStarted;
	}
	
	@Override
	public void addView(View child, int index){
		// Before Honeycomb, a child of that exact class name is a SurfaceView taken off the top of
		// the Z order before it is added.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB && child.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")) {
			SurfaceView surface= (SurfaceView)child;
			surface.setZOrderOnTop(false);
		}
        super.addView(child,index);
	}
	
	/**
	 * Does nothing unless the view was paused. The pending HTML and the darken script run even
	 * when the reflective resume failed, because they sit outside the try.
	 */
	public void resumeWebView(String calledFrom) {
		if (paused) {
            try {
				ZoomWebView.this.requestFocus(163);
            	Class webviewClass = Class.forName("android.webkit.WebView");
            	
	            Method m_onResume = webviewClass.getDeclaredMethod("onResume");
	            m_onResume.setAccessible(true);
	            m_onResume.invoke(this);
	            paused=false;
	        } catch(Exception e) {
	        	BrowserUtils.log("error on call_onResume");
	        }
			if (pendingHtml!=null) {
				// JSONObject.quote turns the HTML into an escaped JavaScript string literal.
				loadUrl("javascript: document.getElementById('content').innerHTML = "+JSONObject.quote(pendingHtml)+";");
				pendingHtml=null;
			}
			if (BrowserSettings.darkenEnabled&&getUrl()!=null&&!getUrl().startsWith("file://"))
				loadUrl(BrowserSettings.darkenScript);
        }
	}

	public boolean isRendered() {
		return rendered;
	}
	
	/**
	 * Cancels the current touch on WebView itself before Jelly Bean, or on the provider object
	 * from mProvider on later releases.
	 */
	public void cancelTouch() {
		try {
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
				Class webviewClass = Class.forName("android.webkit.WebView");
		        Method cancelTouch = webviewClass.getDeclaredMethod("cancelTouch");
		        cancelTouch.setAccessible(true);
		        cancelTouch.invoke(this);
			} else {
	    		Field providerField = getClass().getSuperclass().getDeclaredField("mProvider");
	    		providerField.setAccessible(true);
	    		Object provider=providerField.get(this);
				Method cancelTouch=provider.getClass().getDeclaredMethod("cancelTouch");
				cancelTouch.setAccessible(true);
				cancelTouch.invoke(provider);
			}
		} catch (Exception e) {
			BrowserUtils.log("error on call_cancelTouch:"+e.toString());
		}
	}
	
	/**
	 * destroyed is set before teardown, so it is true even if a step below throws. The view is
	 * paused before loading is stopped and the view destroyed.
	 */
	public void selfDestroy(String calledFrom) {
        destroyed=true;
        try{
        	pauseWebView("self destroy");
        	stopLoading();
        	clearAnimation();
        	clearDisappearingChildren();
        	freeMemory();
        	destroy();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	boolean scrolling=false;
	private final long scrollEndDelay=1000;
	/**
	 * A single instance, so removeCallbacks in onScrollChanged can cancel the pending run.
	 */
	private Runnable scrollEndTask = new ScrollEndTask(this);
	
	public boolean isScrolling() {
		return scrolling;
	}
	
	public int getHorizontalScrollRange() {
		return computeHorizontalScrollRange();
	}
	
	public long getLastTouchUpTime() {
		return lastTouchUpTime;
	}
	
	public float getLastTouchX() {
		return lastTouchX;
	}
	
	public float getLastTouchY() {
		return lastTouchY;
	}
	
	/**
	 * Returns 1.0 when the zoom manager or the method cannot be reached.
	 */
	public float getReadingLevelScale() {
		if (zoomManager!=null) {
			try {
				Class klazz = Class.forName("android.webkit.ZoomManager");
				Method method=klazz.getDeclaredMethod("getReadingLevelScale");
				method.setAccessible(true);
				return (Float)method.invoke(zoomManager);
			} catch (Exception e) {
			}
		}
		return 1.0f;
	}
	
	@Override
    public String getTitle() {
		BrowserUtils.log("getTitle="+title);
		return title;
	}

	public boolean getTouchEnabled() {
		return touchEnabled;
	}

	public float getZoomOverviewScale() {
		if (zoomManager!=null) {
			try {
				Class klazz = Class.forName("android.webkit.ZoomManager");
				Method method=klazz.getDeclaredMethod("getZoomOverviewScale");
				method.setAccessible(true);
				return (Float)method.invoke(zoomManager);
			} catch (Exception e) {
			}
		}
		return 1.0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * With touch disabled nothing is intercepted. When enabled, the two scrollBy calls leave the
	 * scroll position unchanged overall.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret=false;
		if (touchEnabled) {
			scrollBy(0, -1);
			scrollBy(0, 1);
	        BrowserUtils.log("onInterceptTouchEvent:"+ev);
	        ret=super.onInterceptTouchEvent(ev);
		}
        return ret;
    }

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Before Jelly Bean every measure pass also requests a redraw.
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
    		invalidate();
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	/**
	 * Debounce: changes at 0, 400 and 900 ms leave one run of ScrollEndTask at 1900 ms.
	 */
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrolling=true;
        removeCallbacks(scrollEndTask);
        postDelayed(scrollEndTask,scrollEndDelay);
        super.onScrollChanged(l, t, oldl, oldt);
    }
	
	/**
	 * With touch disabled the event is ignored and false is returned. Otherwise the position is
	 * stored on every event for performLongClick, and the time of the last UP is recorded.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret=false;
		if (touchEnabled) {
			lastTouchX=event.getX();
			lastTouchY=event.getY();
			ret=super.onTouchEvent(event);
			if (event.getAction()==MotionEvent.ACTION_UP) {
				lastTouchUpTime=System.currentTimeMillis();
			}
		}
		return ret;
	}

	/**
	 * Listeners get the press and true is returned when there is no hit result, when the hit is
	 * neither UNKNOWN nor EDIT_TEXT (a link or image, say), or on API 15 and below; otherwise the
	 * default long click runs.
	 */
	@Override
	public boolean performLongClick() {
		HitTestResult htr=getHitTestResult();// WebView.getHitTestResult
		if (htr==null||(htr.getType()!=HitTestResult.UNKNOWN_TYPE&&htr.getType()!=HitTestResult.EDIT_TEXT_TYPE)||Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			for(Object l:listeners)
				((WebViewListener)l).onLongPress(this,lastTouchX,lastTouchY,htr);
			return true;
		} else {
			return super.performLongClick();
		}
	}

	/**
	 * A delay of 0 sets the flag and notifies listeners at once; any other delay posts a
	 * RenderTask that later calls setRendered(0). No code in this class sets rendered back to
	 * false.
	 */
	public void setRendered(long delay) {
		if (delay==0) {
			rendered=true;
			for(Object l:listeners)
				((WebViewListener)l).onRendered(this);
		} else {
			this.postDelayed(new RenderTask(this),delay);
		}
	}

	public void setTitle(String title) {
		this.title=title;
		BrowserUtils.log("setTitle="+title);
	}
	
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled=touchEnabled;
	}
}

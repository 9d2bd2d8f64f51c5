/*
 * Holds one shared set of the browser UI's view references and animations, and themes those views.
 * For each themed view and state name it stores a Drawable loaded from a theme folder on external
 * storage, or from a bundled resource when the file is missing or cannot be decoded. applyTheme
 * drives the flow: it fills the per-view and named drawable maps through retrieveDrawable and
 * retrieveNamedDrawable, reads colours, paddings and sizes from the theme XML, then pushes each
 * button's normal drawable onto its view. setDrawable, getDrawable, getNamedDrawable,
 * getColorString and getPadding serve later lookups from the same maps. The view fields must be
 * assigned before applyTheme runs, because drawables are keyed by those view objects at the moment
 * they are stored.
 */
package sui.mRelease;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide singleton whose public fields are plain slots that other code assigns and reads
 * directly, with no locking.
 */
public class V
{
	/**
	 * Created lazily by getInstance and then reused. The constructor is protected, so code outside
	 * the package gets an instance through getInstance or a subclass.
	 */
	private static V instance = null;
	/**
	 * Replaced on every getInstance call; applyTheme passes it to C.getInstance when it redraws
	 * the tabs.
	 */
	private Context context;
	
	public static V getInstance( Context contextApp )
	{
		if ( null == instance )
		{
			Helper.log( "new instance of V" );
			
			instance = new V();
		}
		
		// Runs on every call, not only on creation, so the context from the most recent caller is
		// kept even though the instance is reused.
		instance.context = contextApp;
		
		return instance;
	}
	
	protected V()
	{
	}
	
	/**
	 * Installs the drawable stored under state what for this view. If the view has no map or the
	 * state was never stored, d stays null and the call clears the current drawable instead of
	 * leaving it in place.
	 */
	public void setDrawable( View view, String what, boolean isBackground )
	{
		Drawable d = null;
		
		if ( viewsMap.containsKey( view ) )
		{
			Map<String,Drawable> drawableMap = viewsMap.get( view );
			
			if ( drawableMap.containsKey( what ) )
				d = drawableMap.get( what );
		}

		// Background takes precedence over the type checks, so with isBackground true even an
		// ImageView gets the drawable as its background. A Button gets d in the top compound slot,
		// with left, right and bottom cleared.
		if ( isBackground )
			view.setBackgroundDrawable( d );
		else
		if ( view instanceof ImageView )
			( (ImageView)view ).setImageDrawable( d );
		else
		if ( view instanceof ImageButton )
			( (ImageButton)view ).setImageDrawable( d );
		else
		if ( view instanceof Button )
			( (Button)view ).setCompoundDrawables( null, d, null, null );
	}
	
	/**
	 * ImageView-only form of setDrawable. A missing view or state again clears the image by
	 * passing null.
	 */
	public void setImageViewDrawable( ImageView view, String what )
	{
		Drawable d = null;
		
		if ( viewsMap.containsKey( view ) )
		{
			Map<String,Drawable> drawableMap = viewsMap.get( view );
			
			if ( drawableMap.containsKey( what ) )
				d = drawableMap.get( what );
		}
		
		view.setImageDrawable( d );
	}
	
	/**
	 * Returns null both when the view has no map yet and when that view never had this state
	 * stored.
	 */
	public Drawable getDrawable( View view, String what )
	{
		if ( viewsMap.containsKey( view ) )
		{
			Map<String,Drawable> drawableMap = viewsMap.get( view );
			
			if ( drawableMap.containsKey( what ) )
			{
				return drawableMap.get( what );
			}
			else
				return null;
		}
		else
			return null;
	}
	
	/**
	 * Reads the view-independent map filled by retrieveNamedDrawable, such as the tab pieces and
	 * nine-patch backgrounds, and returns null for an unknown name.
	 */
	public Drawable getNamedDrawable( String what )
	{
		if ( namedDrawableMap.containsKey( what ) )
		{
			return namedDrawableMap.get( what );
		}
		else
			return null;
	}
	
	/**
	 * Creates the view's inner map on first use, so one view can hold several states;
	 * imageButtonBack, for example, ends up with normal, pressed and disabled. Storing the same
	 * state again replaces the earlier drawable.
	 */
	public void putDrawable( View view, String what, Drawable drawable )
	{
		if ( !viewsMap.containsKey( view ) )
		{
			Map<String,Drawable> drawableMap = new HashMap<String,Drawable>();
			drawableMap.put( what, drawable );
			viewsMap.put( view, drawableMap );
		}
		else
		{
			Map<String,Drawable> drawableMap = viewsMap.get( view );
			
			if ( drawableMap.containsKey( what ) )
			{
				drawableMap.remove( what );
				drawableMap.put( what, drawable );
			}
			else
				drawableMap.put( what, drawable );
		}
	}
	
	/**
	 * Stores drawable under what, replacing any drawable already held under that name.
	 */
	public void putNamedDrawable( String what, Drawable drawable )
	{
		if ( !namedDrawableMap.containsKey( what ) )
		{
			namedDrawableMap.remove( what );
		}
		
		namedDrawableMap.put( what, drawable );
	}
	
	/**
	 * Decodes an image file into a drawable that scales from high density to Helper.densityDpi. It
	 * returns null for a null path or a file BitmapFactory cannot decode, and callers take null as
	 * the signal to use a bundled resource. With is9 the file is read as a raw nine-patch: its
	 * outer one-pixel marker border is scanned for the stretch area and then cut away.
	 */
	public Drawable getDrawableFromPath( String filePath, boolean is9 )
	{
		if ( null == filePath )
			return null;
		
    	// Yields null rather than throwing when the file is absent or is not an image, which is
    	// the normal case for a theme that omits a file.
    	Bitmap bmp = BitmapFactory.decodeFile( filePath );
    	
    	if ( null == bmp )
    		return null;
    	else
    	{
    		if ( is9 )
    		{
				// The chunk has to be built from the full bitmap before cropping, because the
				// markers live in the border row and column that the crop removes.
				byte[] chunk = getNinePatchChunk( bmp );
				
				// Drops one pixel on every side, so a 50x30 file gives a 48x28 bitmap. A file
				// narrower or shorter than 3 pixels gives a non-positive size, and createBitmap
				// throws.
				Bitmap bmpShrinked = Bitmap.createBitmap( bmp.getWidth() - 2, bmp.getHeight() - 2, Bitmap.Config.ARGB_8888 );
				
				Canvas c = new Canvas( bmpShrinked );
				// Drawing at (-1,-1) shifts the source so that its pixel (1,1) lands at (0,0),
				// which copies only the interior.
				c.drawBitmap( bmp, -1, -1, null );
				
				// The all-zero padding rect means the drawable adds no padding of its own to the
				// view.
				NinePatchDrawable npd = new NinePatchDrawable( bmpShrinked, chunk, new Rect(0,0,0,0), null );

				// Marking the pixels as high density and targeting the device density scales the
				// drawable by densityDpi / 240, so on a 160 dpi screen a 48 pixel edge draws as
				// 32.
				bmpShrinked.setDensity( DisplayMetrics.DENSITY_HIGH );
				npd.setTargetDensity( Helper.densityDpi );
				
				return npd;
    		}
    		else
    		{
				// Uses the same density handling as the nine-patch branch: a 72 pixel icon shows
				// at 72 pixels on a 240 dpi screen and at 108 on a 360 dpi screen.
				BitmapDrawable d = new BitmapDrawable( bmp );
				bmp.setDensity( DisplayMetrics.DENSITY_HIGH );
				d.setTargetDensity( Helper.densityDpi );
				
				return d;
    		}
    	}
	}

	// builds a nine-patch chunk from the black marker pixels in the top row and left column
	private byte[] getNinePatchChunk( Bitmap bmp )
	{
		byte[] chunk2 = new byte[4];

		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// Only fully opaque pure black counts as a marker. Any other colour or alpha either ends a
		// run or never starts one.
		int blackPixel = Color.argb( 255, 0, 0, 0 );
		
		// left and top start at -1, meaning no marker found yet. right and bottom start at 0 and
		// stay 0 when a run reaches the edge without ending.
		Rect r = new Rect(); 
		r.left = -1; 
		r.top = -1; 
		
		int x;
		int y;
		
		boolean isBlack = false;
		
		// Scans the top row for the first run of black pixels, shifting positions by one to match
		// the cropped bitmap. Markers at x = 5..9 give left 4, and when x = 10 is not black they
		// give right 9, which is one past the last marker in cropped coordinates. Only the first
		// run is used; later runs are ignored.
		for( x = 0; x != w; x++ )
		{
			isBlack = bmp.getPixel(x, 0) == blackPixel;
			
			if( r.left == -1 && isBlack ) 
				r.left = x - 1;
			else
			if( !isBlack && r.left != -1 )
			{
				r.right = x - 1;
				break;
			}
		}
		// Same scan down the left column, producing top and bottom with the same one-pixel shift.
		for( y = 0; y != h; y++)
		{
			isBlack = bmp.getPixel(0, y) == blackPixel;

			if( r.top == -1 && isBlack) 
				r.top = y - 1;
			else
			if( !isBlack && r.top != -1 )
			{
				r.bottom = y - 1;
				break;
			}
		}
		chunk2[0] = (byte)r.left;
		chunk2[1] = (byte)r.top;
		chunk2[2] = (byte)r.right;
		chunk2[3] = (byte)r.bottom; 

		// Builds the returned 84-byte array by writing the stretch bounds as single bytes into
		// fixed slots. Each int is narrowed with a byte cast, so only its low 8 bits are kept.
		byte[] chunk = new byte[84];
		byte x0 = (byte)r.left;
		byte x1 = (byte)r.right;
		byte y0 = (byte)r.top;
		byte y1 = (byte)r.bottom;
		// These are the cropped sizes. The slots filled from width - x1 and height - y1 hold the
		// distance from the end of the stretch run to the cropped edge; for example, width 48 and
		// right 9 give 39.
		byte width = (byte)(bmp.getWidth() - 2);
		byte height = (byte)(bmp.getHeight() - 2);
		chunk[0] = 0x01; 
		chunk[1] = 0x02; 
		chunk[2] = 0x02; 
		chunk[3] = 0x09;
		chunk[12] = x0; 
		chunk[16] = (byte)(width - x1);
		chunk[20] = y0; 
		chunk[24] = (byte)(height - y1);
		chunk[32] = x0; 
		chunk[36] = x1;
		chunk[40] = y0; 
		chunk[44] = y1;
		chunk[48] = 0x01; 
		chunk[52] = 0x01; 
		chunk[56] = 0x01; 
		chunk[60] = 0x01; 
		chunk[64] = 0x01; 
		chunk[68] = 0x01; 
		chunk[72] = 0x01; 
		chunk[76] = 0x01; 
		chunk[80] = 0x01;
		
		return chunk;
	}
	
	///////////////////////////////////////////////////////////////////
	//	public variables
	///////////////////////////////////////////////////////////////////

	public Animation animationSlideRight;
	public Animation animationSlideLeft;
	public Animation animationSlideTop;
	public Animation animationSlideRightExit;
	public Animation animationSlideLeftExit;
	
	public Animation animationButtonRotate;
	public Animation animationButtonPush;
	public Animation animationZoomOut;
	
	public Animation animationCollapse0;
	public Animation animationCollapse1;
	public Animation animationCollapse00;
	public Animation animationCollapse01;
	public Animation animationCollapse10;
	public Animation animationCollapse11;
	public Animation animationPop0;
	public Animation animationPop1;
	public Animation animationPop00;
	public Animation animationPop01;
	public Animation animationPop10;
	public Animation animationPop11;
	
	public Button buttonExternalCopy;
	public Button buttonExternalFind;
	public Button buttonExternalSave;
	public Button buttonExternalShare;
	public Button buttonExternalShareScreenshot;
	
	public EditText editTextFind;
	public ImageButton imageButtonFindNext;
	public ImageButton imageButtonFindPrevious;
	public ImageButton imageButtonFindDone;
	public TextView textViewFindMatches;
	public LinearLayout linearLayoutFind = null;
	
	public ViewStub viewStubGeolocation = null;
	public GeolocationPermissionsPrompt geolocationPermissionsPrompt = null;
	
	public ProgressBar progressBar;
	public RelativeLayout relativeLayoutMain;
	public RelativeLayout relativeLayoutContent;
	public RelativeLayout relativeLayoutMask;
	public RelativeLayout relativeLayoutTabsButtonContainer;
	public LinearLayout linearLayoutControl;
	public LinearLayout linearLayoutAddress;
	public LinearLayout linearLayoutSecondary;
	public LinearLayout linearLayoutSearch;
	public ListView listViewSearch;
	public LinearLayout linearLayoutBottomStub;
	public LinearLayout linearLayoutBottomStubSolid;
	public LinearLayout linearLayoutGone;
	public LinearLayout linearLayoutInvisible;
	public LinearLayout linearLayoutTab;
	
	public LinearLayout linearLayoutHandleBottom;
	public LinearLayout linearLayoutHistorySort;
	public LinearLayout linearLayoutBookmarkSort;
	public LinearLayout linearLayoutBookmarkStyle;
	
	public Button buttonBookmarkSortName;
	public Button buttonBookmarkSortVisits;
	public Button buttonBookmarkSortCreated;
	public Button buttonBookmarkStyleList;
	public Button buttonBookmarkStyleFavicon;
	public Button buttonBookmarkStyleThumbnail;
	public Button buttonBookmarkSaveSD;
	public Button buttonBookmarkManage;
	public Button buttonBookmarkImport;
	public Button buttonHistorySortDate;
	public Button buttonHistorySortVisits;
	public Button buttonHistoryClear;
	
	public Button buttonDownloadChangeDirectory;
	
	public Button buttonFileShare;
	public Button buttonFileOpen;
	public Button buttonFileDelete;
	public Button buttonFileRename;
	public Button buttonFileZip;
	
	public Callout calloutSelectText;
	public Callout calloutSecondary;
	public Callout calloutTabSwitcher;
	
	public ImageView imageViewPinUp;
	public ImageView imageViewPinDown;
	public ImageView imageViewHandle;
	
	public GridView gridViewTabSwitcher;
	public MyHorizontalScrollView myHorizontalScrollViewTab;
	public View customView = null;
	public FrameLayout frameLayoutCustom;
	public WebChromeClient.CustomViewCallback customViewCallback;
	public View videoProgressView = null;
	public ImageView imageViewTabLeftMost;
	public ImageView imageViewTabAdd;
	public ImageView imageViewTabFiller;
	public ImageView imageViewTemp;
	public LinearLayout linearLayoutTemp;
	public LinearLayout linearLayoutTabStub;
	public LinearLayout linearLayoutTabOptions;
	public LinearLayout linearLayoutPageOptions;
	public LinearLayout linearLayoutBackForward;
	public LinearLayout linearLayoutTopStubSolid;
	public LinearLayout linearLayoutUrlCombo;
	public ImageButton imageButtonDiv1;
	public ImageButton imageButtonDiv2;
	public Bitmap videoPoster = null;
	public EditText editTextSearch;

	public ArrayList<View> viewsRelativeToControl = new ArrayList<View>();
	
	public final Map<String,View> floatingMap = new HashMap<String,View>();

	public TextView textViewTabNumber;
	public ImageView imageViewFavicon;
	
	///////////////////////////////////////////////////////////////////
	//	drawable
	///////////////////////////////////////////////////////////////////
	
	public ImageButton imageButtonMenu;
	public ImageButton imageButtonStar;
	public ImageButton imageButtonTabs;
	public ImageButton imageButtonBookmarksMain;

	public ImageButton imageButtonMenuStared;
	public ImageButton imageButtonMenuAddress;
	public ImageButton imageButtonMenuAddressStared;
	
	public ImageButton imageButtonHome;
	public ImageButton imageButtonStop;
	public ImageButton imageButtonReload;
	public ImageButton imageButtonBack;
	public ImageButton imageButtonForward;
	public ImageButton imageButtonMore;
	public ImageButton imageButtonFullscreen;
	public ImageButton imageButtonWindowed;
	public ImageButton imageButtonShare;
	public ImageButton imageButtonCopy;
	
	public ImageButton imageButtonBookmarks;
	public ImageButton imageButtonHistory;
	public ImageButton imageButtonDownloads;
	public ImageButton imageButtonFiles;
	public ImageButton imageButtonSettings;
	public ImageButton imageButtonExit;
	
	public ImageButton imageButtonSearch;
	
	///////////////////////////////////////////////////////////////////
	//	private variables
	///////////////////////////////////////////////////////////////////
	
	private final Map<View,Map<String,Drawable>> viewsMap = new HashMap<View,Map<String,Drawable>>();
	/**
	 * Drawables looked up by name alone, with no view attached; applyTheme fills this map.
	 */
	private final Map<String,Drawable> namedDrawableMap = new HashMap<String,Drawable>();
	/**
	 * Colour strings by id, as read from the theme XML or the defaults. getColorString checks each
	 * one before returning it.
	 */
	private final Map<String,String> colorStringMap = new HashMap<String,String>();
	/**
	 * Padding values by id, stored as whole numbers parsed with Integer.parseInt.
	 */
	private final Map<String,Integer> paddingMap = new HashMap<String,Integer>();
	/**
	 * Sizes by id, filled from size elements the same way as paddingMap, or from the defaults.
	 */
	private final Map<String,Integer> sizeMap = new HashMap<String,Integer>();
	
	/**
	 * Loads the theme in folderName and applies it. Every drawable entry is rewritten on each
	 * call, because each one falls back to a bundled resource. Colour, padding and size entries
	 * are only added or replaced, so ids the new theme omits keep the values from earlier calls.
	 */
	public void applyTheme( String folderName )
	{
		// Fixed location on external storage. A folder or file that does not exist sends each
		// lookup to its bundled resource.
		String folderPath = "/sdcard/xScope/themes/" + folderName + "/";
		
		// Start time for the load-time log written at the end of the method.
		long startTime = System.currentTimeMillis();

		////////////////////////////////////////////////////////////////////////////////////////////
		//	retrieve these drawables
		////////////////////////////////////////////////////////////////////////////////////////////
		
		this.retrieveDrawable( imageButtonTabs, "normal", folderPath + "b_tabs.png", false, R.drawable.b_tabs );
		// Each view gets one entry for each state it uses. File names follow the bundled resource
		// names, except for the address menu buttons, which fall back to the plain menu resources.
		this.retrieveDrawable( imageButtonTabs, "pressed", folderPath + "b_tabs_pressed.png", false, R.drawable.b_tabs_pressed );
		this.retrieveDrawable( imageButtonStar, "normal", folderPath + "b_star.png", false, R.drawable.b_star );
		this.retrieveDrawable( imageButtonStar, "stared", folderPath + "b_stared.png", false, R.drawable.b_stared );
		this.retrieveDrawable( imageButtonBookmarksMain, "normal", folderPath + "b_bookmarks.png", false, R.drawable.b_bookmarks );
		this.retrieveDrawable( imageButtonBookmarksMain, "pressed", folderPath + "b_bookmarks_pressed.png", false, R.drawable.b_bookmarks_pressed );
		this.retrieveDrawable( imageButtonMenu, "normal", folderPath + "b_menu.png", false, R.drawable.b_menu );
		this.retrieveDrawable( imageButtonMenu, "pressed", folderPath + "b_menu_pressed.png", false, R.drawable.b_menu_pressed );
		this.retrieveDrawable( imageButtonMenuStared, "normal", folderPath + "b_menu_stared.png", false, R.drawable.b_menu_stared );
		this.retrieveDrawable( imageButtonMenuStared, "pressed", folderPath + "b_menu_stared_pressed.png", false, R.drawable.b_menu_stared_pressed );
		this.retrieveDrawable( imageButtonMenuAddress, "normal", folderPath + "b_menu_address.png", false, R.drawable.b_menu );
		this.retrieveDrawable( imageButtonMenuAddress, "pressed", folderPath + "b_menu_address_pressed.png", false, R.drawable.b_menu_pressed );
		this.retrieveDrawable( imageButtonMenuAddressStared, "normal", folderPath + "b_menu_address_stared.png", false, R.drawable.b_menu_stared );
		this.retrieveDrawable( imageButtonMenuAddressStared, "pressed", folderPath + "b_menu_address_stared_pressed.png", false, R.drawable.b_menu_stared_pressed );
		this.retrieveDrawable( imageButtonHome, "normal", folderPath + "b_home.png", false, R.drawable.b_home );
		this.retrieveDrawable( imageButtonHome, "pressed", folderPath + "b_home_pressed.png", false, R.drawable.b_home_pressed );
		this.retrieveDrawable( imageButtonStop, "normal", folderPath + "b_stop.png", false, R.drawable.b_stop );
		this.retrieveDrawable( imageButtonStop, "pressed", folderPath + "b_stop_pressed.png", false, R.drawable.b_stop_pressed );
		this.retrieveDrawable( imageButtonReload, "normal", folderPath + "b_reload.png", false, R.drawable.b_reload );
		this.retrieveDrawable( imageButtonReload, "pressed", folderPath + "b_reload_pressed.png", false, R.drawable.b_reload_pressed );
		this.retrieveDrawable( imageButtonBack, "normal", folderPath + "b_back.png", false, R.drawable.b_back );
		this.retrieveDrawable( imageButtonBack, "pressed", folderPath + "b_back_pressed.png", false, R.drawable.b_back_pressed );
		// Back and forward are the only views here that also load a disabled state.
		this.retrieveDrawable( imageButtonBack, "disabled", folderPath + "b_back_disabled.png", false, R.drawable.b_back_disabled );
		this.retrieveDrawable( imageButtonForward, "normal", folderPath + "b_forward.png", false, R.drawable.b_forward );
		this.retrieveDrawable( imageButtonForward, "pressed", folderPath + "b_forward_pressed.png", false, R.drawable.b_forward_pressed );
		this.retrieveDrawable( imageButtonForward, "disabled", folderPath + "b_forward_disabled.png", false, R.drawable.b_forward_disabled );
		this.retrieveDrawable( imageButtonMore, "normal", folderPath + "b_more.png", false, R.drawable.b_more );
		this.retrieveDrawable( imageButtonMore, "pressed", folderPath + "b_more_pressed.png", false, R.drawable.b_more_pressed );
		this.retrieveDrawable( imageButtonFullscreen, "normal", folderPath + "b_notify_off.png", false, R.drawable.b_notify_off );
		this.retrieveDrawable( imageButtonFullscreen, "pressed", folderPath + "b_notify_off_pressed.png", false, R.drawable.b_notify_off_pressed );
		this.retrieveDrawable( imageButtonWindowed, "normal", folderPath + "b_notify_on.png", false, R.drawable.b_notify_on );
		this.retrieveDrawable( imageButtonWindowed, "pressed", folderPath + "b_notify_on_pressed.png", false, R.drawable.b_notify_on_pressed );
		
		this.retrieveDrawable( imageButtonBookmarks, "normal", folderPath + "s_bookmarks.png", false, R.drawable.s_bookmarks );
		this.retrieveDrawable( imageButtonBookmarks, "pressed", folderPath + "s_bookmarks_pressed.png", false, R.drawable.s_bookmarks_pressed );
		this.retrieveDrawable( imageButtonHistory, "normal", folderPath + "s_history.png", false, R.drawable.s_history );
		this.retrieveDrawable( imageButtonHistory, "pressed", folderPath + "s_history_pressed.png", false, R.drawable.s_history_pressed );
		this.retrieveDrawable( imageButtonDownloads, "normal", folderPath + "s_downloads.png", false, R.drawable.s_downloads );
		this.retrieveDrawable( imageButtonDownloads, "pressed", folderPath + "s_downloads_pressed.png", false, R.drawable.s_downloads_pressed );
		this.retrieveDrawable( imageButtonFiles, "normal", folderPath + "s_files.png", false, R.drawable.s_files );
		this.retrieveDrawable( imageButtonFiles, "pressed", folderPath + "s_files_pressed.png", false, R.drawable.s_files_pressed );
		this.retrieveDrawable( imageButtonSettings, "normal", folderPath + "s_settings.png", false, R.drawable.s_settings );
		this.retrieveDrawable( imageButtonSettings, "pressed", folderPath + "s_settings_pressed.png", false, R.drawable.s_settings_pressed );
		this.retrieveDrawable( imageButtonExit, "normal", folderPath + "s_exit.png", false, R.drawable.s_exit );
		this.retrieveDrawable( imageButtonExit, "pressed", folderPath + "s_exit_pressed.png", false, R.drawable.s_exit_pressed );

		// Named drawables have no view key and are read back only by name through
		// getNamedDrawable.
		this.retrieveNamedDrawable( "t_left_most", folderPath + "t_left_most.png", false, R.drawable.t_left_most );
		this.retrieveNamedDrawable( "t_left_most_s", folderPath + "t_left_most_s.png", false, R.drawable.t_left_most_s );
		this.retrieveNamedDrawable( "t_new", folderPath + "t_new.png", false, R.drawable.t_new );
		this.retrieveNamedDrawable( "t_new_s", folderPath + "t_new_s.png", false, R.drawable.t_new_s );
		this.retrieveNamedDrawable( "t_new_pressed", folderPath + "t_new_pressed.png", false, R.drawable.t_new_pressed );
		this.retrieveNamedDrawable( "t_new_s_pressed", folderPath + "t_new_s_pressed.png", false, R.drawable.t_new_s_pressed );
		this.retrieveNamedDrawable( "t_middle_s", folderPath + "t_middle_s.png", false, R.drawable.t_middle_s );
		this.retrieveNamedDrawable( "t_middle", folderPath + "t_middle.png", false, R.drawable.t_middle );
		this.retrieveNamedDrawable( "t_right_most_s", folderPath + "t_right_most_s.png", false, R.drawable.t_right_most_s );
		this.retrieveNamedDrawable( "t_right_most", folderPath + "t_right_most.png", false, R.drawable.t_right_most );
		this.retrieveNamedDrawable( "t_right_next_s", folderPath + "t_right_next_s.png", false, R.drawable.t_right_next_s );
		this.retrieveNamedDrawable( "t_right_s", folderPath + "t_right_s.png", false, R.drawable.t_right_s );
		this.retrieveNamedDrawable( "t_right", folderPath + "t_right.png", false, R.drawable.t_right );
		this.retrieveNamedDrawable( "t_filler", folderPath + "t_filler.png", false, R.drawable.t_filler );
		
		// Files ending in .9.png are loaded with is9 true so their marker border is parsed and
		// cropped. c_10_b and c_10 are plain .png files and load as ordinary bitmaps.
		this.retrieveNamedDrawable( "bk_control_bottom", folderPath + "bk_control_bottom.9.png", true, R.drawable.bk_control_bottom );
		this.retrieveNamedDrawable( "bk_control_top", folderPath + "bk_control_top.9.png", true, R.drawable.bk_control_top );
		this.retrieveNamedDrawable( "bk_url_combo", folderPath + "bk_url_combo.9.png", true, R.drawable.bk_url_combo );
		this.retrieveNamedDrawable( "bk_top_stub_solid", folderPath + "bk_top_stub_solid.9.png", true, R.drawable.bk_top_stub_solid );
		this.retrieveNamedDrawable( "bk_address", folderPath + "bk_address.9.png", true, R.drawable.bk_address );
		
		this.retrieveNamedDrawable( "c_00_b", folderPath + "c_00_b.9.png", true, R.drawable.c_00_b );
		this.retrieveNamedDrawable( "c_00", folderPath + "c_00.9.png", true, R.drawable.c_00 );
		this.retrieveNamedDrawable( "c_1_b", folderPath + "c_1_b.9.png", true, R.drawable.c_1_b );
		this.retrieveNamedDrawable( "c_1", folderPath + "c_1.9.png", true, R.drawable.c_1 );
		this.retrieveNamedDrawable( "c_10_b", folderPath + "c_10_b.png", false, R.drawable.c_10_b );
		this.retrieveNamedDrawable( "c_10", folderPath + "c_10.png", false, R.drawable.c_10 );
		this.retrieveNamedDrawable( "c_20_b", folderPath + "c_20_b.9.png", true, R.drawable.c_20_b );
		this.retrieveNamedDrawable( "c_20", folderPath + "c_20.9.png", true, R.drawable.c_20 );
		
		this.retrieveNamedDrawable( "t_favicon", folderPath + "t_favicon.png", false, R.drawable.t_favicon );
		
		// Runs after the drawables are stored. On any failure it falls back to default colours and
		// paddings.
		this.retrieveColorMap( folderPath );
			
		////////////////////////////////////////////////////////////////////////////////////////////
		//	put all the drawables or colors to view
		////////////////////////////////////////////////////////////////////////////////////////////

		this.setDrawable( imageButtonTabs, "normal", false );
		// Only the normal state is applied here; the other states stay in the map for setDrawable
		// to switch to later.
		this.setDrawable( imageButtonStar, "normal", false );
		this.setDrawable( imageButtonBookmarksMain, "normal", false );
		this.setDrawable( imageButtonMenu, "normal", false );
		this.setDrawable( imageButtonMenuStared, "normal", false );
		this.setDrawable( imageButtonMenuAddress, "normal", false );
		this.setDrawable( imageButtonMenuAddressStared, "normal", false );
		this.setDrawable( imageButtonHome, "normal", false );
		this.setDrawable( imageButtonStop, "normal", false );
		this.setDrawable( imageButtonReload, "normal", false );
		this.setDrawable( imageButtonBack, "normal", false );
		this.setDrawable( imageButtonForward, "normal", false );
		this.setDrawable( imageButtonMore, "normal", false );
		this.setDrawable( imageButtonFullscreen, "normal", false );
		this.setDrawable( imageButtonWindowed, "normal", false );

		this.setDrawable( imageButtonBookmarks, "normal", false );
		this.setDrawable( imageButtonHistory, "normal", false );
		this.setDrawable( imageButtonHistory, "normal", false );
		this.setDrawable( imageButtonDownloads, "normal", false );
		this.setDrawable( imageButtonFiles, "normal", false );
		this.setDrawable( imageButtonSettings, "normal", false );
		this.setDrawable( imageButtonExit, "normal", false );
		
		// Called only after every map has been refilled, so anything it reads through this object
		// sees the new theme.
		C.getInstance( context ).redrawTabs();
		
		// getColorString always returns a parsable value, so this parseColor call does not throw.
		// textViewTabNumber must be assigned before applyTheme runs.
		textViewTabNumber.setTextColor( Color.parseColor( this.getColorString( "tab_number_text" ) ) );

		// Logs the elapsed time; a start at 1000 and an end at 1350 log 350ms.
		Log.i( "loadtime", "" + ( System.currentTimeMillis() - startTime ) + "ms" );
	}
	
	/**
	 * Parses theme6.xml in the theme folder with a pull parser. Each color, padding or size
	 * element, matched without regard to case, supplies its first attribute's value as the id and
	 * its text as the value. A later element with the same id replaces an earlier one, and other
	 * elements are passed over.
	 */
	private void retrieveColorMap( String folderPath )
	{
    	XmlPullParser parser = Xml.newPullParser();

    	File themeFile = new File( folderPath + "theme6.xml" );
    	// try-with-resources closes the stream whether parsing ends normally or throws.
    	try ( FileInputStream in = new FileInputStream( themeFile ) )
    	{

    		// A null encoding lets the parser detect the encoding from the document.
    		parser.setInput( in, null );

    		// Loops until END_DOCUMENT. nextText inside the loop moves the parser to the element's
    		// end tag, and next then continues after it.
    		for ( int parserEvent = parser.getEventType(); ( parserEvent != XmlPullParser.END_DOCUMENT ); parserEvent = parser.next() ) 
    		{
    			switch ( parserEvent ) 
    			{
    			case XmlPullParser.START_TAG:
    				
    				String parserName = parser.getName();
    				
    				if ( "color".equalsIgnoreCase( parserName ) )
    				{
    					// The first attribute is taken whatever its name, so attribute order in
    					// the file matters.
    					String id = parser.getAttributeValue( 0 );
    					// nextText needs the element to hold only text. A nested element makes it
    					// throw, and control lands in the catch below.
    					String value = parser.nextText();

    					if ( id != null && value != null )
    					{
    						if ( colorStringMap.containsKey( id ) )
    							colorStringMap.remove( id );
    						colorStringMap.put( id, value );
    					}
    				}
    				else
    				if ( "padding".equalsIgnoreCase( parserName ) )
    				{
    					String id = parser.getAttributeValue( 0 );
    					String value = parser.nextText();

    					if ( id != null && value != null )
    					{
    						if ( paddingMap.containsKey( id ) )
    							paddingMap.remove( id );
    						
    						// A value that is not a number, such as 6px, throws
    						// NumberFormatException and stops parsing at that point, keeping the
    						// entries already read.
    						paddingMap.put( id, Integer.parseInt( value ) );
    					}
    				}
    				else
    				if ( "size".equalsIgnoreCase( parserName ) )
    				{
    					String id = parser.getAttributeValue( 0 );
    					String value = parser.nextText();

    					if ( id != null && value != null )
    					{
    						if ( sizeMap.containsKey( id ) )
    							sizeMap.remove( id );
    						
    						sizeMap.put( id, Integer.parseInt( value ) );
    					}
    				}
    				break;

    			default:
    				break;
    			}
    		}
    	} 
    	catch ( Exception e )
    	{
    		// Any failure, including a missing file, writes the defaults over whatever was parsed.
    		// Ids that the defaults also set are overwritten, and other ids parsed before the
    		// failure remain. A file that parses without error gets no defaults at all.
    		this.retrieveDefaultTextStringMap();
    		this.retrieveDefaultPaddingMap();
    	}
	}
	
	/**
	 * Default colours for tab, URL and tab-number text, plus one default size. They are written
	 * with put, so they replace existing values under the same ids.
	 */
	private void retrieveDefaultTextStringMap()
	{
		colorStringMap.put( "active_tab_text", "#121212" );
		colorStringMap.put( "tab_text", "#FFFFFF" );
		colorStringMap.put( "url_text", "#2c2d2c" );
		colorStringMap.put( "tab_number_text", "#DEEFFF" );
		
		sizeMap.put( "tab_text_size", 8 );
	}

	/**
	 * Default paddings for the address bar, control bar and callouts, four sides each.
	 */
	private void retrieveDefaultPaddingMap()
	{
		paddingMap.put( "address_top", 2 );
		paddingMap.put( "address_bottom", 2 );
		paddingMap.put( "address_left", 0 );
		paddingMap.put( "address_right", 0 );
		
		paddingMap.put( "control_top", 6 );
		paddingMap.put( "control_bottom", 6 );
		paddingMap.put( "control_left", 0 );
		paddingMap.put( "control_right", 0 );
		
		paddingMap.put( "callout_top", 12 );
		paddingMap.put( "callout_bottom", 8 );
		paddingMap.put( "callout_left", 10 );
		paddingMap.put( "callout_right", 10 );
	}
	
	/**
	 * The Integer from the map is unboxed, so an id with no entry throws NullPointerException
	 * rather than returning a default.
	 */
	public int getPadding( String what )
	{
		return paddingMap.get( what );
	}

	/**
	 * Returns a colour string that Color.parseColor accepts: the stored value if it parses,
	 * otherwise gray #888888. A missing id and a stored value of blue-ish both give #888888.
	 */
	public String getColorString( String what )
	{
		String colorString = colorStringMap.get( what );

		if ( null == colorString )
			return "#888888";
		else
		{
			try
			{
				// The parse result is discarded; only whether it throws matters, as a validity
				// check.
				Color.parseColor( colorString ); // test only
				return colorString;
			}
			catch ( Exception e )
			{
				return "#888888";
			}
		}
	}

	/**
	 * Stores the theme file's drawable if it decodes, otherwise the bundled resource
	 * defaultDrawableId, under this view and state.
	 */
	private void retrieveDrawable( View view, String what, String imagePath, boolean is9, int defaultDrawableId )
	{
		Drawable d = this.getDrawableFromPath( imagePath, is9 );

		// Fallback resources come from Helper.context, not from the context kept by getInstance.
		if ( null == d )
    		d = Helper.context.getResources().getDrawable( defaultDrawableId );

		this.putDrawable( view, what, d );
	}

	/**
	 * Works like retrieveDrawable, but stores through putNamedDrawable under a name instead of a
	 * view.
	 */
	private void retrieveNamedDrawable( String what, String imagePath, boolean is9, int defaultDrawableId )
	{
		Drawable d = this.getDrawableFromPath( imagePath, is9 );

		if ( null == d )
    		d = Helper.context.getResources().getDrawable( defaultDrawableId );

		this.putNamedDrawable( what, d );
	}
}

/*
 * Keeps theme assets in static lookup tables and loads them from theme folders under
 * /sdcard/xScope/themes. Drawables are stored per view under a state name. Views are also
 * registered with image file names, so that applyBackgroundTheme can later decode those files and
 * set the backgrounds. Text colors come from a theme's theme.xml, or from built-in defaults when
 * that fails. Image files are decoded into plain or nine-patch drawables scaled to the device
 * density.
 */
package sui.mRelease;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Xml;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class Theme {
	
	/**
	 * Keyed by view, then by a state name such as "normal" or "pressed"; being static, it is
	 * shared by every caller.
	 */
	public final static Map<View,Map<String,Drawable>> map = new HashMap<View,Map<String,Drawable>>();
	/**
	 * Maps a view to an image path that applyBackgroundTheme resolves against the themes root
	 * folder.
	 */
	public final static Map<View,String> backgroundMap = new HashMap<View,String>();
	public final static Map<View,String> srcMap = new HashMap<View,String>();

	
	/**
	 * Drawables not tied to a view, keyed by name; an absent key gives null from
	 * getGeneralDrawable.
	 */
	private final static Map<String,Drawable> generalMap = new HashMap<String,Drawable>();
	//for text colors etc
	private final static Map<String,String> colorMap = new HashMap<String,String>();  
	
	//retrieves a list of themes
	public static ArrayList<String> getThemes(){
		// Returns an empty list, not null, when the themes folder is missing.
		ArrayList<String> themes = new ArrayList<String>();
		if(Helper.hasThemesDirectory()){
			//check for existence of themes subfolder
			java.io.File path = new java.io.File("/sdcard/xScope/themes"); 
			if(path.exists() && path.isDirectory()){
				File[] files = path.listFiles();
				for(int i=0;i<files.length;i++){
					File file = files[i]; 
					if(file.exists() && file.isDirectory()){ 
						// A subfolder counts as a theme only if it holds theme6.xml, and the
						// folder name is what gets listed.
						File checkfile = new File(file.getAbsolutePath() + "/theme6.xml");
						if(checkfile.exists()){
							themes.add(file.getName());
						}
					}
				} 
				return themes;
			}			
		}
		return themes;
	}
	
	public static Drawable getDrawable(View view, String what){ 
		// Null means either that the view has no entry or that it lacks this state name.
		if(map.containsKey(view)){
 			Map<String,Drawable> mapInside = map.get(view); 
			if(mapInside.containsKey(what)){
 				return mapInside.get(what);
			}
			 
		}
 		return null;
	}
 	
	
	public static void putDrawable(View view, String what, Drawable drawable){
		// The inner map is created on first use for a view; later calls add to it or replace
		// entries in it.
		if(!map.containsKey(view)){
			Map<String,Drawable> mapInside = new HashMap<String,Drawable>();
			mapInside.put(what, drawable);
			map.put(view, mapInside);
		}else{
 			map.get(view).put(what, drawable);
		}
	}
	
	public void recreateMap(String path){
 		V v = V.getInstance(Helper.context);
		// Clearing first drops the drawables stored for every view, so only the forward button's
		// two states remain afterwards.
		map.clear();
		Map<String,Drawable> mapInside = new HashMap<String,Drawable>();
  		map.put(v.imageButtonForward, mapInside); 
		
		// A missing or undecodable theme file falls back to the drawable bundled with the app.
		Drawable d = getDrawable(path + "b_forward.png", false);
		if(d == null){
			d = Helper.context.getResources().getDrawable(R.drawable.b_forward);
		}
		mapInside.put("normal",d); 
		
		d = getDrawable(path + "b_forward_pressed.png", false);
		if(d == null){
			d = Helper.context.getResources().getDrawable(R.drawable.b_forward_pressed);
		}
		mapInside.put("pressed", d);
	}
	 
	public Drawable getDrawable(String filePath, boolean ninePatch){
		// Returns null for a null path or for a file BitmapFactory cannot decode.
		if(filePath == null) return null;
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		if(bmp == null){
 			return null;
		}
		if(ninePatch){
 			NinePatch np = getNinePatch(bmp);
 			NinePatchDrawable npd = new NinePatchDrawable(np);
   			// Setting the target density to Helper.densityDpi makes the drawable scale to the
   			// device.
   			npd.setTargetDensity(Helper.densityDpi);
 			return npd;			
		}else{
   			bmp.setDensity(Helper.densityDpi);
 			BitmapDrawable d = new BitmapDrawable(bmp); 
 			return d;
		}

	}
	
	/**
	 * Builds a nine-patch from the bitmap's one-pixel black border. The first black run in the top
	 * row gives the horizontal stretch range, and the first black run in the left column gives the
	 * vertical one.
	 */
	private NinePatch getNinePatch(Bitmap bmp){
		
		byte[] chunk2 = new byte[4];

		int width = bmp.getWidth();
		int height = bmp.getHeight();
		
        int blackPixel = Color.argb(255,0,0,0);
        
 		Rect r = new Rect();
 		r.left = -1;
		r.top = -1; 
		 
 		for (int x = 0; x != width; x++) {
 			boolean frameColor = bmp.getPixel(x, 0) == blackPixel ? true : false;
			// Example: if top-row pixels 3 to 7 are black and pixel 8 is not, left becomes 2 and
			// right becomes 7; the shift by one drops the border column. With no black pixel, left
			// stays -1 and right keeps Rect's default of 0.
			if (r.left == -1 && frameColor) {
 				r.left = x - 1;
			} else if (!frameColor && r.left != -1) {
 				r.right = x - 1;
				break;
			}
		}
 		
 		for (int y = 0; y != height; y++) {
 			boolean frameColor = bmp.getPixel(0, y) == blackPixel ? true : false;
			if (r.top == -1 && frameColor) {
 				r.top = y - 1;
			} else if (!frameColor && r.top != -1) {
 				r.bottom = y - 1;
				break;
			}
		}
 
		  
		// chunk
		chunk2[0] = (byte)r.left;
	    chunk2[1] = (byte)r.top;
	    chunk2[2] = (byte)r.right;
	    chunk2[3] = (byte)r.bottom;
 
 		byte[] chunk = new byte[84];

		byte left = (byte)r.left; // patch start X
	    byte right = (byte)r.right; // patch end X
	    byte top = (byte)r.top;  // patch start Y
	    byte bottom = (byte)r.bottom;  // patch end Y

        // The content size leaves out the two border pixels, so a 20-pixel-wide image gives 18.
        byte p_width = (byte)(bmp.getWidth() - 2);
        byte p_height = (byte)(bmp.getHeight() - 2);

		chunk[0] = 0x01;
	    chunk[1] = 0x02; // amount of divisions in X
	    chunk[2] = 0x02; // amount of divisions in Y
	    chunk[3] = 0x09; // the size of all colors
 

	    // padding info
        chunk[12] = left; 
        // With the example above, the right padding is 18 - 7 = 11.
        chunk[16] = (byte)(p_width - right);
        chunk[20] = top; 
        chunk[24] = (byte)(p_height - bottom);
 
	    // first division (x)
	    chunk[32] = left; // patch start
	    chunk[36] = right; // patch end

	    // second division (y)
	    chunk[40] = top; // patch start
	    chunk[44] = bottom; // patch end

        // set how the patches should be drawn
    	chunk[48] = 0x01;
	    chunk[52] = 0x01;
	    chunk[56] = 0x01;
	    chunk[60] = 0x01;
	    chunk[64] = 0x01;
	    chunk[68] = 0x01;
	    chunk[72] = 0x01;
	    chunk[76] = 0x01;
	    chunk[80] = 0x01;
 	     
    
         
	    NinePatch patch = new NinePatch(bmp, chunk, "");
	    

		return patch;
	}
	
	public static void addViewToBackgroundMap(View view, String string){
		if(backgroundMap.containsKey(view)){
			backgroundMap.remove(view);
		}
 		backgroundMap.put(view,string); 
	}
	 
	
	public static void applyBackgroundTheme(String theme){
		// Only the theme folder's existence is checked here; the stored file names are resolved
		// against the themes root itself.
		java.io.File path = new java.io.File("/sdcard/xScope/themes/" + theme); 
		if(!path.exists() || !path.isDirectory()){ 
			return;
		}
		Set<View> set = backgroundMap.keySet();
		Iterator<View> it = set.iterator();
		while(it.hasNext()){
			View view = it.next();
    		String value = backgroundMap.get(view);
 			// A view whose image fails to decode has its background cleared rather than left
 			// unchanged.
 			Bitmap bmp = BitmapFactory.decodeFile("/sdcard/xScope/themes/" + value);
			if(bmp != null){
				Drawable d = new BitmapDrawable(bmp);
				view.setBackgroundDrawable(d);
			}else{
				view.setBackgroundDrawable(null);
			}
		}
	}
	
	public static void addViewToSrcMap(View view, String string){
		if(srcMap.containsKey(view)){
			srcMap.remove(view);
		}
 		srcMap.put(view,string); 
	}

	
	public static Drawable getGeneralDrawable(String what){
		if(generalMap.containsKey(what)){
 			return generalMap.get(what);
		}
		return null;
	}
	 
	public static void putGeneralDrawable(String what, Drawable drawable){
		generalMap.put(what,drawable);
	}
	 
	public static String getColorString(String what){
		if(colorMap.containsKey(what)){
 			return colorMap.get(what);
		}
		return null;
	}
	
	public static void putColorString(String what, String text){
		colorMap.put(what,text);
	}
	
	public static void retrieveDefaultColorMap(){
		// Sets fixed colors for four keys, overwriting any value already stored under them.
		putColorString("url_text","#4c6a9f");
		putColorString("menu_text","#000000");

		putColorString("active_tab_text","#121212");  
		
		putColorString("tab_text","#FFFFFF");
 	}
	
	public static String retrieveStyleText(String theme){
		StringBuilder contents = new StringBuilder();
		File file = new File("/sdcard/xScope/themes/" + theme + "/style.css");
		if(file.exists()){
			try {
 				// Each line is appended with the platform line separator. On an IOException the
 				// text read so far is still returned, and a missing file gives an empty string.
 				BufferedReader input =  new BufferedReader(new FileReader(file));
				try {
				    String line = null; //not declared within while loop
				
				    while(( line = input.readLine()) != null){
				    	contents.append(line);
				    	contents.append(System.getProperty("line.separator"));
				    }
				}
				finally {
				    input.close();
				}
				}
				catch (IOException ex){ 
				ex.printStackTrace(); 
				}
		}
 		return contents.toString();
		 
	}
	 
	public static void retrieveColorMap(String theme){
		XmlPullParser parser = Xml.newPullParser();
		
		String name, key, value;
		boolean done = false;
		// Reads theme.xml, which is not the theme6.xml file that getThemes checks for.
		File file = new File("/sdcard/xScope/themes/" + theme + "/theme.xml");
		// Any failure, such as a missing file or bad XML, falls back to the default colors, which
		// are added on top of any entries already parsed.
		try (FileInputStream in = new FileInputStream(file)) {
			parser.setInput(in, null);
		    int eventType = parser.getEventType();
		    while (eventType != XmlPullParser.END_DOCUMENT && !done){
		        switch (eventType){
		            case XmlPullParser.START_TAG:
		            	name = parser.getName();
	            		if("color".equalsIgnoreCase(name)){
	                		// The first attribute of a color element is taken as the key, whatever
	                		// its name, and the element's text as the value.
	                		key = parser.getAttributeValue(0);
	                		// nextText leaves the parser on the end tag, so the following next()
	                		// moves past it.
	                		value = parser.nextText();
	                		if(key == null || value == null){
            					//could be an empty line
                			}else{
                    			colorMap.put(key,value);
                			}
            			}
		                break;
		            case XmlPullParser.END_TAG:  
		                break; 
		        }
		        eventType = parser.next();    
		    }
		    	}//end try
		catch(Exception e){ 
			//handle no theme on card let's use default
			retrieveDefaultColorMap();
		}
	 
	 
	}
	
}

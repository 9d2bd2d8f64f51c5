package sui.mRelease;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>MimeTypes</code> object provides mapping from a file extension to its
 * mime type. A <code>MimeTypes</code> object represents a collection of mime
 * types.
 * 
 * <pre>
 * MimeTypes obj=new MimeTypes();
 * obj.put(&quot;image/bmp&quot;,&quot;bmp&quot;);
 * String fileName=&quot;/abc/temp.bmp&quot;;
 * String mime=obj.getMimeType(fileName);
 * </pre>
 */

public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	/**
	 * @param mimeType
	 *            MIME type
	 * @param fileExtension
	 *            file extension
	 */
	public void put(String mimeType, String fileExtension) {
		// Keyed by the lowercased extension with its dot, as getMimeType looks it up.
		mMimeTypes.put("." + fileExtension.toLowerCase(), mimeType);
	}

	/**
	 * Returns mime type for file name
	 * 
	 * @param fileName
	 *            file name
	 * @return mime type
	 */
	public String getMimeType(String fileName) {
		String webkitMimeType = null;

		// try get from webkit
		String ext = Helper.getUrlFileExtension(fileName);
		// ext includes its leading dot; substring(1) drops it, so ".bmp" becomes "bmp".
		if (ext.length() > 0) {
			webkitMimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(ext.substring(1));
			if (webkitMimeType != null)
				return webkitMimeType;
		}

		// try get from my list
		String fileExtension = "";

		// Lowercases the extension with its dot kept, e.g. ".BMP" to ".bmp". Returns null when no
		// entry matches.
		fileExtension = ext.toLowerCase();

		String mimetype = mMimeTypes.get(fileExtension);

		return mimetype;
	}
}

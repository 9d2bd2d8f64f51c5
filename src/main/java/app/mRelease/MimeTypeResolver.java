/*
 * Looks up a MIME type for a path from its lowercased extension, first through Android's
 * MimeTypeMap and then in mimeMap; it returns null when neither knows the extension.
 */
package app.mRelease;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeResolver
	{
		private Map mimeMap = new HashMap();
	
		public String getMimeType(final String path)
			{
				String type;
			
				String ext = BrowserUtils.getFileExtension(path).toLowerCase();
	
				if (ext.length() > 0)
					{
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1));
					
						if (type != null) return type;
					}
			
				// This fallback uses the full lowercased extension. The MimeTypeMap lookup above
				// dropped the first character and ran only for a non-empty extension.
				type = (String)mimeMap.get(ext);
			
				return type;
			}
	}

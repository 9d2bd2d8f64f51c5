/*
 * Orders File objects by extension, ignoring case, and falls back to the whole name, also ignoring
 * case, when the extensions match.
 */
package app.mRelease;

import java.io.File;
import java.util.Comparator;

class FileExtensionComparator implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
			{
				String fname1 = ((File) object1).getName();
				
				String extension1 = "";
				
				// The extension is the text after the last dot, but only when that dot is neither
				// the first nor the last character. "a.txt" gives "txt", while ".profile" and
				// "notes." give "", so such files sort before any file with an extension.
				if (fname1.lastIndexOf('.') > 0 && fname1.lastIndexOf('.') < fname1.length() - 1)
					{
						extension1 = fname1.substring(fname1.lastIndexOf('.') + 1);
					}
				
				String fname2 = ((File) object2).getName();
				
				String extension2 = "";
				
				if (fname2.lastIndexOf('.') > 0 && fname2.lastIndexOf('.') < fname2.length() - 1)
					{
						extension2 = fname2.substring(fname2.lastIndexOf('.') + 1);
					}
				
				if (extension1.equalsIgnoreCase(extension2))
					{
						return fname1.compareToIgnoreCase(fname2);
					}
				  else
				  {
					  return extension1.compareToIgnoreCase(extension2);
					}
			}
	}

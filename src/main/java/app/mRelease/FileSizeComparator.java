/*
 * Orders File objects by length in bytes, smallest first, and equal sizes compare as 0. Non-File
 * arguments make the casts throw.
 */
package app.mRelease;

import java.io.File;
import java.util.Comparator;

class FileSizeComparator implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
			{
				if (((File) object1).length() < ((File) object2).length()) return -1;
				
				if (((File) object1).length() > ((File) object2).length()) return +1;
				
				return 0;
			}
	}

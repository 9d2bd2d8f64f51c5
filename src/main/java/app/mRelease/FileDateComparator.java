/*
 * Orders File objects by last-modified time, oldest first, and equal times compare as 0. Both
 * arguments must be File, or the casts throw.
 */
package app.mRelease;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
			{
				if (((File) object1).lastModified() < ((File) object2).lastModified()) return -1;
				
				if (((File) object1).lastModified() > ((File) object2).lastModified()) return +1;
				
				return 0;
			}
	}

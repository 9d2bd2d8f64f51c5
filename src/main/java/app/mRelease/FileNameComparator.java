/*
 * Orders File objects by their name alone, ignoring case, so "b.txt" sorts after "A.txt".
 */
package app.mRelease;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator
	{
		@Override
		public int compare(Object object1, Object object2)
			{
				String fname1 = ((File) object1).getName();
				
				String fname2 = ((File) object2).getName();
				
				return fname1.compareToIgnoreCase(fname2);
			}
	}

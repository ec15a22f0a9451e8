/*
 * Orders PassmanRecord objects by one of four PassmanDBAdapter sort modes, chosen in the
 * constructor or through setSortMethod. An unknown mode compares every pair as equal.
 */
package brirator.passmanlite;

import java.util.Comparator;

public class PassmanComparator implements Comparator<PassmanRecord> {

	public int sortMethod;
	
	public PassmanComparator(int method) {
		setSortMethod(method);
	}

	public void setSortMethod(int method) {
		sortMethod = method;
	}
	
	@Override
	public int compare(PassmanRecord object1, PassmanRecord object2) {
		int ret = 0;
		
		switch (sortMethod) {
		case PassmanDBAdapter.SORT_ASCENDING:
			ret = sortAscending(object1, object2);
			break;
		case PassmanDBAdapter.SORT_DESCENDING:
			ret = sortDescending(object1, object2);
			break;
		case PassmanDBAdapter.SORT_MOST_USED:
			ret = sortMostUsed(object1, object2);
			break;
		case PassmanDBAdapter.SORT_MOST_RECENT:
			ret = sortMostRecent(object1, object2);
			break;
		default:
			break;
		}
		
		return ret;
	}

	protected int sortAscending(PassmanRecord rec1, PassmanRecord rec2) {
		// Case-insensitive comparison of the records' toString text.
		return rec1.toString().toLowerCase().compareTo(rec2.toString().toLowerCase());
	}
		
	protected int sortDescending(PassmanRecord rec1, PassmanRecord rec2) {
		return -rec1.toString().toLowerCase().compareTo(rec2.toString().toLowerCase());
	}

	protected int sortMostRecent(PassmanRecord rec1, PassmanRecord rec2) {
		// The negated string comparison puts the larger timestamp string first.
		return -rec1.timestamp.compareTo(rec2.timestamp);
	}

	protected int sortMostUsed(PassmanRecord rec1, PassmanRecord rec2) {
		// Higher use counts come first: with used 5 and 2 this gives 2 - 5 = -3, so the record
		// used 5 times sorts ahead.
		return rec2.used - rec1.used;
	}
}

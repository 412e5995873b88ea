package com.zendarel.ta.biz.widget.alphabet;

import com.zendarel.ta.net.model.item.user.Friend;

import java.util.Comparator;

public class FriendComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareFriends((Friend) o1, (Friend) o2);
	}

	public int compareFriends(Friend entry1, Friend entry2) {
		// Equal letters give 0; else an entry1 of "@" or an entry2 of "#" gives -1. Otherwise an entry1 of "#" or an entry2
		// of "@" gives 1, and the rest compare as strings.
		if (entry1.sortLetters.equals(entry2.sortLetters)) {
			return 0;
		}
		if (!entry1.sortLetters.equals("@") && !entry2.sortLetters.equals("#")) {
			if (!entry1.sortLetters.equals("#") && !entry2.sortLetters.equals("@")) {
				return entry1.sortLetters.compareTo(entry2.sortLetters);
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

}

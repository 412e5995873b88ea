package com.zendarel.ta.biz.account2;

import android.widget.ExpandableListView;

import com.zendarel.ta.biz.pojo.ContactItem;
import com.zendarel.ta.biz.widget.alphabet.SideBar;

import java.util.List;

/**
 * Scrolls the contact list to the first friend whose sort letter is the one touched on the side
 * bar. A letter without friends leaves the list where it is.
 */
class LetterScrollListener implements SideBar.OnLetterChangeListener {
    final FriendSelectFragment fragment;

    LetterScrollListener(FriendSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLetterChanged(String letter) {
        List<ContactItem> items = fragment.resetState().getItems();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            if (item.kind == 1 && letter.equalsIgnoreCase(item.friend.sortLetters)) {
                ((ExpandableListView) fragment.getListView()).setSelectedGroup(i);
                return;
            }
        }
    }
}

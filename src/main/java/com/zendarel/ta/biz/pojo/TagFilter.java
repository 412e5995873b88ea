/*
 * Carries a page index and size, five integer slots and a tag list that grows through addTags.
 */
package com.zendarel.ta.biz.pojo;

import java.util.ArrayList;

public class TagFilter {
    public int pageIndex;
    public int pageSize;
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public ArrayList<String> tags;

    /**
     * The parameter order is third, fifth, fourth, so callers must pass the fifth value before the
     * fourth.
     */
    public TagFilter(int pageIndex, int pageSize, int first, int second, int third, int fifth, int fourth) {
        tags = new ArrayList();
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    public void addTags(ArrayList<String> tags) {
        // A null list is ignored; repeated calls append, so duplicate tags are kept.
        if (tags != null)
            this.tags.addAll(tags);
    }
}

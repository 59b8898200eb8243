/*
 * A reader paging through results stops when isLastPage is true. totalElements counts the items
 * across all pages, not the size of this page's content.
 */
package com.tallavia.guitarmusic.api;

import java.util.List;

/**
 * One page of a server list (Spring-style JSON: content, number from 0, totalElements, last).
 */
public class Page<T> {
    public List<T> content;
    public int number;
    public long totalElements;
    public boolean last;

    public List<T> getContent() {
        return content;
    }

    public int getNumber() {
        return number;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public boolean isLastPage() {
        return last;
    }
}

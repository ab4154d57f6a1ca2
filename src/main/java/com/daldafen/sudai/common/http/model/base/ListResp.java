/*
 * Generic paged list from the server: the total page count and the items of the current page, as
 * returned by getLoanList.
 */
package com.daldafen.sudai.common.http.model.base;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表: {"pageCount":总页数, "item":[...]}
 */
public class ListResp<T> implements Serializable {

    private int pageCount;
    private List<T> item;

    public int getPageCount() {
        return pageCount;
    }

    public List<T> getItem() {
        return item;
    }

    @Override
    public String toString() {
        return "ListResp{" +
                "pageCount=" + pageCount +
                ", item=" + item +
                '}';
    }
}

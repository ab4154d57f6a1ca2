/*
 * Builds a paged loan-list request: each setter stores its value and also passes it as text to
 * addSortSign under the same key name.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

public class LoanListReq extends HeaderReq {
    /**
     * A page or size never set through its setter stays 0 and is not handed to addSortSign.
     */
    private int page;
    private int pagesize;

    public void setPage(int page) {
        this.page = page;
        addSortSign("page",String.valueOf(page));
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
        addSortSign("pagesize",String.valueOf(pagesize));
    }

    @Override
    public String toString() {
        return "LoanListReq{" +
                "page=" + page +
                ", pagesize=" + pagesize +
                '}';
    }
}

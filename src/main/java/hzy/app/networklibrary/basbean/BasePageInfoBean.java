/*
 * One page of a paginated list answer, filled by the JSON converter: the paging counters plus the
 * rows of that page.
 */
package hzy.app.networklibrary.basbean;

import java.util.ArrayList;

/** One page of a list answer. */
public class BasePageInfoBean<T> {
    private int pageNum;
    private int pageSize;
    private int total;
    private boolean isLastPage;
    private ArrayList<T> list = new ArrayList<>();
    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public boolean isIsLastPage() { return isLastPage; }
    public void setIsLastPage(boolean isLastPage) { this.isLastPage = isLastPage; }
    /**
     * If the field is null, from a JSON null or setList(null), the getter replaces it with an
     * empty list and keeps that list. Callers can therefore iterate without a null check.
     */
    public ArrayList<T> getList() { if (list == null) list = new ArrayList<>(); return list; }
    public void setList(ArrayList<T> list) { this.list = list; }
}

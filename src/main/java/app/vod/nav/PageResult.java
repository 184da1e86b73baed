package app.vod.nav;

/**
 * One page of a paged reply: the items, the page number and the total.
 */
public class PageResult<A, B, C> {

    public final A items;
    public final B page;
    public final C total;

    public PageResult(A items, B page, C total) {
        this.items = items;
        this.page = page;
        this.total = total;
    }
}

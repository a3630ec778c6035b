package app.callbacks;

/**
 * One membership package of /api/c/package/list as shown in BuyVipActivity: title is the package
 * name, points the original price, discount the per-day price line; the recommended package is
 * badged and preselected.
 */
public final class VipOrder {
    public final int id;
    public final String title;
    public final String points;
    public final String price;
    public final String discount;
    public final boolean hasActivity;
    public final boolean recommended;
    public boolean selected;

    public VipOrder(int id, String title, String price, String originalPrice, String info, boolean isRecommend) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.points = originalPrice;
        this.discount = info;
        this.hasActivity = isRecommend;
        this.recommended = isRecommend;
    }
}

package app.callbacks;

/**
 * One voice-points package of /api/c/point-package/list as shown in BuyPointsActivity: title is the package
 * name, points the original price, discount the saving line; the recommended package is
 * badged and preselected.
 */
public class PointsOrder {
    public final int id;
    public final String title;
    public final String points;
    public final String price;
    public final String discount;
    public final boolean hasActivity;
    public final boolean recommended;
    public boolean selected;

    public PointsOrder(int id, String title, String price, String originalPrice, String info, boolean isRecommend) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.points = originalPrice;
        this.discount = info;
        this.hasActivity = isRecommend;
        this.recommended = isRecommend;
    }
}

package app.callbacks;

/**
 * One membership package of /api/c/package/list as shown in BuyVipActivity. It has the fields of a
 * points package: title is the package name, points the original price, discount the per-day price
 * line; the recommended package is badged and preselected.
 */
public final class VipOrder extends PointsOrder {
    public VipOrder(int id, String title, String price, String originalPrice, String info, boolean isRecommend) {
        super(id, title, price, originalPrice, info, isRecommend);
    }
}

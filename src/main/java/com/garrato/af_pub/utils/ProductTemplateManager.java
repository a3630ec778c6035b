package com.garrato.af_pub.utils;

/**
 * Holder of the product-template model. The templates are stored by {@code app.common.TemplateStore}
 * in the "ProductTemplates" preferences, one Gson list per platform under "templates_" + platformId.
 */
public final class ProductTemplateManager {

    private ProductTemplateManager() {
    }

    /** One product's information, as the AI product-description scripts use it. */
    public static final class ProductTemplate {
        public int id;
        public String platformId;
        public String productName;
        public String origPrice;
        public String curPrice;
        public String productDesc;
        public String productId;

        public ProductTemplate() {
        }

        public ProductTemplate(String platformId, String productName, String origPrice, String curPrice,
                               String productDesc) {
            this.platformId = platformId;
            this.productName = productName;
            this.origPrice = origPrice;
            this.curPrice = curPrice;
            this.productDesc = productDesc;
        }
    }
}

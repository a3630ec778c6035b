package app.audio.scripts;

import java.util.Objects;

import app.text.StringUtils;

/**
 * Product name and id attached to one product description line.
 */
public final class ProductDescScriptInfo {
    public final String productName;
    public final String productId;

    public ProductDescScriptInfo(String pName, String pId) {
        this.productName = pName;
        this.productId = pId;
    }

    /**
     * Both fields are compared null-safely. hashCode hashes the same two fields, so equal
     * instances hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean _equals;
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            ProductDescScriptInfo productDescScriptInfo = (ProductDescScriptInfo) obj;
            String str = this.productName;
            String str2 = productDescScriptInfo.productName;
            if (str != null ? str.equals(str2) : str2 == null) {
                str = this.productId;
                String str3 = productDescScriptInfo.productId;
                _equals = Objects.equals(str, str3);
                return _equals;
            }
        }
        _equals = false;
        return _equals;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.productName, this.productId);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("ProductDescScriptInfo{pName='");
        stringBuilder.append(this.productName);
        stringBuilder.append("', pId='");
        return StringUtils.appendAll(stringBuilder, this.productId, "'}");
    }
}

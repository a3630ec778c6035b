/*
 * Value object naming the product a description line belongs to, compared and hashed by both name
 * and id.
 */
package app.audio.scripts;

import java.util.Objects;

import app.text.StringUtils;

public final class ProductDescScriptInfo {
    public final String productName;
    public final String productId;

    public ProductDescScriptInfo(String pName, String pId) {
        this.productName = pName;
        this.productId = pId;
    }

    /**
     * Equal only to an instance of this exact class whose name and id both match, each compared
     * null-safely, so two infos with null names and id 7 are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean _equals;
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            ProductDescScriptInfo productDescScriptInfo = (ProductDescScriptInfo) obj;
            String name = this.productName;
            String otherName = productDescScriptInfo.productName;
            if (name != null ? name.equals(otherName) : otherName == null) {
                _equals = Objects.equals(this.productId, productDescScriptInfo.productId);
                return _equals;
            }
        }
        _equals = false;
        return _equals;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal infos share a hash.
        return Objects.hash(this.productName, this.productId);
    }

    @Override
    public final String toString() {
        // The prefix and name are written here; the id and the closing quote and brace are handed
        // to StringUtils.appendAll.
        StringBuilder stringBuilder = new StringBuilder("ProductDescScriptInfo{pName='");
        stringBuilder.append(this.productName);
        stringBuilder.append("', pId='");
        return StringUtils.appendAll(stringBuilder, this.productId, "'}");
    }
}

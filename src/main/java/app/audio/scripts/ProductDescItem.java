/*
 * Pairs one product script line with the product it describes.
 */
package app.audio.scripts;

public final class ProductDescItem {
    public final String text;
    public final ProductDescScriptInfo info;

    public ProductDescItem(String text, ProductDescScriptInfo info) {
        this.text = text;
        this.info = info;
    }
}

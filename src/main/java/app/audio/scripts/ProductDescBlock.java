/*
 * Product description block that, when expanding, remembers the product info of the item it
 * showed.
 */
package app.audio.scripts;

public final class ProductDescBlock extends ScriptBlock {
    /**
     * Info of the last expanded item; null after a skip or a reset.
     */
    public ProductDescScriptInfo info;

    public ProductDescBlock(String name, Object[] items, int blockType, float weight) {
        super(name, items, blockType, weight);
    }

    @Override
    public final void resetRemaining() {
        super.resetRemaining();
        this.info = null;
    }

    @Override
    public final String[] expand(Object expand) {
        // Only the first element of an array is used.
        if (expand instanceof Object[]) {
            expand = ((Object[])expand)[0];
        }
        ProductDescItem item = (ProductDescItem) expand;
        this.info = item.info;
        return new String[]{item.text};
    }

    @Override
    public final void onRoundSkipped() {
        this.info = null;
    }
}

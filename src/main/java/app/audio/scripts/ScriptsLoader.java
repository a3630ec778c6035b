/*
 * Builds weighted script blocks from a plan and draws one teleprompter round at a time from them.
 * The constructor keeps blocks that have a nonzero weight and at least one script, maps each type
 * to a mode and tracks the largest weight; product descriptions go through buildProductBlock,
 * which replaceProductBlock reruns in place when the active tags change. buildRounds walks the
 * blocks in order, draws from each block's shuffled pool according to its weight, and wraps every
 * expanded line as a ScriptItem.
 */
package app.audio.scripts;

import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;
import com.garrato.af_pub.plans.scripts.ProductDescriptionScripts;

import app.common.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public final class ScriptsLoader {
    public final PlanScriptsInfo plan;
    /**
     * Largest nonzero block weight seen by the constructor, including blocks later dropped for
     * having no scripts; buildRounds rescales by it only when it is below 1.
     */
    public float maxWeight;
    public final ArrayList blocks = new ArrayList();
    /**
     * Last block built by buildProductBlock, or null when it built none.
     */
    public ProductDescBlock productBlock;
    /**
     * Pending round preparations of the teleprompter panel, and the round it shows.
     */
    public final ArrayList<ScriptTask> tasks = new ArrayList<>();
    public ScriptItem[] current;

    public ScriptsLoader(PlanScriptsInfo plan) {
        super();
        this.plan = plan;
        BasicScripts[] scriptsBlocks = plan.getSortedScriptsBlocks();
        if (scriptsBlocks != null) {
            maxWeight = 0.0f;
            int length = scriptsBlocks.length;
            for (int i = 0; i < length; i += 1) {
                BasicScripts scriptsBlock = scriptsBlocks[i];
                BasicScripts block = scriptsBlock;
                float weight = block.getWeight();
                // A zero-weight block is dropped and does not count toward maxWeight.
                if (weight == 0.0f) {
                    Logger.warn(ScriptsLoader.TAG, "Skip scripts:" + block.getName() + " since it's weight is 0.");
                } else {
                    if (weight > maxWeight) {
                        maxWeight = weight;
                    }
                    if (block instanceof ProductDescriptionScripts) {
                        buildProductBlock((ProductDescriptionScripts)block, plan.getProductDescriptionActivatedTags());
                        if (productBlock != null) {
                            blocks.add(productBlock);
                        }
                    } else {
                        String[] filteredScripts = block.getFilteredScripts();
                        if (filteredScripts != null && filteredScripts.length > 0) {
                            String blockName = block.getName();
                            int blockType = block.getType();
                            int sep;
                            // Types 1 to 4 keep their number as the mode, 999 becomes 5 and any
                            // other type 10; mode 5 is the only mode for which buildRounds draws
                            // several items per round.
                            if (blockType == 1) {
                                sep = 1;
                            } else if (blockType == 2) {
                                sep = 2;
                            } else if (blockType == 3) {
                                sep = 3;
                            } else if (blockType == 4) {
                                sep = 4;
                            } else if (blockType == 999) {
                                sep = 5;
                            } else {
                                sep = 10;
                            }

                            blocks.add(new BasicScriptBlock(blockName, filteredScripts, sep, weight));
                        }
                    }

                }
            }
            Logger.verbose(ScriptsLoader.TAG, String.format("maxScriptsBlockWeight: %f", maxWeight));
        }
    }

    private final static String TAG = "ScriptsLoader";

    public final ProductDescBlock buildProductBlock(ProductDescriptionScripts productScripts, String[] productDescActivatedTags) {
        // Cleared first so a call that builds nothing leaves no stale block behind.
        productBlock = null;
        if (productScripts != null) {
            String[][] filteredScripts = productScripts.filterByTags(productDescActivatedTags);
            if (filteredScripts != null && filteredScripts.length > 0) {
                ProductDescItem[] products = new ProductDescItem[filteredScripts.length];

                for (int i = 0; i < filteredScripts.length; i++) {
                    String pId;
                    String[] res = filteredScripts[i];
                    // Entry 0 is the text, 2 the product name and 3, when present, the id, so a
                    // three-entry row {Hi, x, Lamp} gives text Hi for product Lamp with an empty
                    // id; a row shorter than three throws.
                    if (res.length > 3) {
                        pId = res[3];
                    } else {
                        pId = "";
                    }
                    products[i] = new ProductDescItem(res[0], new ProductDescScriptInfo(res[2], pId));
                }

                productBlock = new ProductDescBlock("productsDesc", products, 2, productScripts.getWeight());
            }
        }
        return productBlock;
    }

    /**
     * Swaps the product block for one rebuilt with the new tags at the same position; if there was
     * none nothing is added, and if the rebuild is empty the block disappears.
     */
    public final void replaceProductBlock(String[] productDescActivatedTags) {
        int productBlockIndex = -1;
        int length = blocks.size();
        for (int i = 0; i < length; i += 1) {
            ScriptBlock block = (ScriptBlock)blocks.get(i);
            if (block instanceof ProductDescBlock) {
                block.resetRemaining();
                productBlockIndex = i;
                break;
            }
        }
        if (productBlockIndex >= 0) {
            blocks.remove(productBlockIndex);
            ProductDescriptionScripts productScripts = (ProductDescriptionScripts) this.plan.getScriptsBlockByType(2);
            ProductDescBlock rebuilt = buildProductBlock(productScripts, productDescActivatedTags);
            if (rebuilt != null) {
                // Inserted at the old index so the block order, and with it the round order, stays
                // the same.
                blocks.add(productBlockIndex, rebuilt);
            }
        }
    }

    /**
     * Draws one round: each block in order contributes zero or more lines, each wrapped as a
     * ScriptItem with the block's mode; with no blocks the result is an empty array.
     */
    public final ScriptItem[] buildRounds() {
        if (blocks.isEmpty()) {
            Logger.warn(TAG, "No Scripts Blocks.");
            return new ScriptItem[0];
        } else {
            ArrayList rounds = new ArrayList();

            for (ScriptBlock block : (ArrayList<ScriptBlock>)blocks) {
                String[] currentRound;
                float rawWeight = maxWeight;
                float weight = block.weight;
                // Only a maxWeight below 1 rescales, making the heaviest block 1; for example
                // maxWeight 0.5 turns 0.25 into 0.5, while with maxWeight 2 the weights stay as
                // set.
                if (rawWeight < 1.0f) weight /= rawWeight;
                int roundWeight = Math.round(weight);
                int currentBlockType = block.mode;
                Object[] items = block.items;

                if (items != null && items.length > 0) {
                    ArrayList remaining = block.remaining;
                    Object[] allItems = block.items;
                    // Below 1 the weight acts as a chance: a nextFloat in [0,1) no greater than
                    // weight draws one item, so 0.5 shows the block about half the time; otherwise
                    // onRoundSkipped is called.
                    if (weight < 1.0f) {
                        Random random = new Random();
                        float j = random.nextFloat();
                        if (j <= weight) {
                            // An empty pool is refilled with all items and shuffled, so each item
                            // comes out once before any repeats.
                            if (remaining.isEmpty()) {
                                remaining.addAll(Arrays.asList(allItems));
                                Collections.shuffle(remaining);
                            }
                            currentRound = block.expand(remaining.remove(0));
                        } else {
                            block.onRoundSkipped();
                            currentRound = null;
                        }
                    } else {
                        // Only mode 5 draws round(weight) items and other modes draw one, so
                        // weight 2.6 gives 3 items in mode 5 and 1 in mode 2.
                        Object[] items2 = new Object[roundWeight > 1 && currentBlockType != 5 ? 1 : roundWeight];

                        for (int j = 0; j < items2.length; ++j) {
                            // A refill partway through can repeat an item within one round, for
                            // example when a block with two items draws three.
                            if (remaining.isEmpty()) {
                                remaining.addAll(Arrays.asList(allItems));
                                Collections.shuffle(remaining);
                            }
                            items2[j] = remaining.remove(0);
                        }

                        currentRound = block.expand(items2);
                    }
                } else {
                    currentRound = null;
                }

                if (currentRound != null) {
                    int rLength = currentRound.length;

                    for (int j = 0; j < rLength; j++) {
                        String res = currentRound[j];
                        rounds.add(new ScriptItem(currentBlockType, res, false));
                    }
                } else {
                    Logger.debug(ScriptsLoader.TAG, String.format("Round scripts is empty for %s, weight: %f", block.name, block.weight));
                }
            }

            return (ScriptItem[]) rounds.toArray(new ScriptItem[0]);
        }
    }
}

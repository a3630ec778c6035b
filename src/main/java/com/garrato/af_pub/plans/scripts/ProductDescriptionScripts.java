/*
 * Holds the product-description block, whose rows are string arrays carrying a tag at index 2, and
 * selects rows by tag.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductDescriptionScripts extends BasicScripts<String[]> {

    /**
     * 商品讲解脚本是固定的类型2，名称固定“商品讲解”，默认的两个限制值均为15
     * @param order 顺序
     * @param weight 权重
     */
    public ProductDescriptionScripts(int order, float weight) {
        super("商品讲解",2, order, weight, 15, 15);
    }

    @Override
    public final int getTagIndex() {
        return 2;
    }

    /**
     * 通过Tag过滤当前商品讲解中的脚本，输出的每条脚本包含完整的字段数据
     * @param tags 同时存在多个tag具备“或”关系，为null时使用当前激活的tag
     * @return 没有脚本时返回null
     */
    public final String[][] filterByTags(String[] tags) {
        if (scripts == null || scripts.isEmpty())
            return null; // 没有商品描述，直接返回null

        // Only a null argument falls back to activatedTags. An empty array skips that fallback
        // and, like an absent active tag set, returns every row.
        if (tags == null)
            tags = activatedTags;

        List<String> scriptTags = tags == null || tags.length <= 0 ? null : Arrays.asList(tags);
        List<String[]> filteredScripts = new ArrayList<>();
        for (String[] rawScript : scripts) {
            if (scriptTags == null || scriptTags.contains(rawScript[getTagIndex()]))
                filteredScripts.add(rawScript);
        }

        // When scripts exist but none match, the result is an empty array rather than null.
        String[][] result = new String[0][];
        result = filteredScripts.toArray(result);
        return result;
    }
}

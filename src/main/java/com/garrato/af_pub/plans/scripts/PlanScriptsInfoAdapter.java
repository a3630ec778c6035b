/*
 * Reads and writes PlanScriptsInfo as JSON through Gson, upgrading older layouts while reading.
 * Deserialization takes the stored version, which is 0 when the key is absent, and parses with
 * BasicScriptsAdapter set to that version. For version 0 it then rebuilds four blocks from legacy
 * top-level keys, and for versions 0 and 1 it rewrites every block to string-array rows.
 * Serialization upgrades the object itself before writing it.
 */
package com.garrato.af_pub.plans.scripts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.common.AppUtils;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.function.Function;

public class PlanScriptsInfoAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject scriptsObj = json.getAsJsonObject();
        int version = 0;
        if (scriptsObj.has("version"))
            version = scriptsObj.get("version").getAsInt();

        // BasicScriptsAdapter picks each block's row type from this version, so it must be built
        // from the stored value before any upgrade below.
        BasicScriptsAdapter alignedModelAdapter = new BasicScriptsAdapter(version);
        GsonBuilder builder = new GsonBuilder().registerTypeAdapter(BasicScripts.class, alignedModelAdapter);
        PlanScriptsInfo model = builder.create().fromJson(json, PlanScriptsInfo.class);

        // Version 0 kept each block under its own top-level key, not in scriptsBlocks; each key
        // present becomes a block appended with order values 0 to 3.
        if (version == 0) {
            Gson gson = new Gson();
            JsonObject legacyJsonObj = json.getAsJsonObject();

            Type strPairType = new TypeToken<BasicScripts<String>>() { }.getType();
            Type strArrayType = new TypeToken<BasicScripts<String[]>>() { }.getType();

            if (legacyJsonObj.has("transitions")) {
                BasicScripts<String> transition = gson.fromJson(legacyJsonObj.get("transitions"), strPairType);
                configureScripts(transition, "开场与暖场", 1, 0, 10, 20);
                model.scriptsBlocks.add(transition);
            }

            if (legacyJsonObj.has("productsDesc")) {
                // productsDesc rows are arrays, and the block gets type 2, which sends it down the
                // product-description branch of the upgrade loop below.
                BasicScripts<String[]> productsDesc = gson.fromJson(legacyJsonObj.get("productsDesc"), strArrayType);
                configureScripts(productsDesc, "商品讲解", 2, 1, 15, 30);
                model.scriptsBlocks.add(productsDesc);
            }

            if (legacyJsonObj.has("promotions")) {
                BasicScripts<String> promotions = gson.fromJson(legacyJsonObj.get("promotions"), strPairType);
                configureScripts(promotions, "优惠促销", 3, 2, 10, 20);
                model.scriptsBlocks.add(promotions);
            }

            if (legacyJsonObj.has("afterSale")) {
                BasicScripts<String> afterSale = gson.fromJson(legacyJsonObj.get("afterSale"), strPairType);
                configureScripts(afterSale, "售后", 4, 3, 10, 20);
                model.scriptsBlocks.add(afterSale);
            }
        }

        if (version <= 1) { // 版本 0 和版本 1 的脚本都需要转换为字符串数组格式
            // 升级商品描述脚本的字段个数
            ListIterator<BasicScripts<?>> li = model.scriptsBlocks.listIterator();
            while (li.hasNext()) {
                BasicScripts<?> prev = li.next();
                Object[] raw = AppUtils.listToArray(prev.scripts);
                BasicScripts<?> curr;

                // Type 2 rows gain an empty second field: {"a", "b", "c"} becomes {"a", "", "b",
                // "c"}, which puts the old second field at index 2, where
                // ProductDescriptionScripts reads tags. Only order and weight are copied, so a
                // version 0 block's limits of 15 and 30 become 15 and 15.
                if (prev.getType() == 2) {
                    ProductDescriptionScripts productDescriptionBlock = new ProductDescriptionScripts(prev.getOrder(), prev.getWeight());
                    if (raw != null) {
                        String[][] scripts = Arrays.stream(raw)
                                .map((Function<Object, String[]>) o -> {
                                    String[] ss = (String[]) o;
                                    return new String[]{ss[0], "", ss[1], ss[2]};
                                }).toArray(String[][]::new);
                        productDescriptionBlock.appendScripts(scripts);
                    }
                    curr = productDescriptionBlock;
                } else if (raw == null || raw[0] instanceof String) {
                    BasicScripts<String[]> arrayModelBlock = new BasicScripts<>(prev.getName(), prev.getType(), prev.getOrder(), prev.getWeight(), prev.getErrorLimit(), prev.getWarnLimit());
                    if (raw != null) {
                        String[][] scripts = Arrays.stream(raw)
                                .map((Function<Object, String[]>) o -> new String[]{(String) o, ""})
                                .toArray(String[][]::new);
                        arrayModelBlock.appendScripts(scripts);
                    }
                    curr = arrayModelBlock;
                } else {
                    curr = null;
                }

                li.set(curr);
            }
        }

        return model;
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        PlanScriptsInfo planScripts = (PlanScriptsInfo) src;
        // The passed object is upgraded in place, so callers see it changed after serializing. A
        // new Gson without this adapter then writes its fields by reflection.
        planScripts.upgradeToCurrentVersion();
        Gson gson = new Gson();
        return gson.toJsonTree(planScripts).getAsJsonObject();
    }

    /**
     * Every block configured here gets weight 1.0.
     */
    public static void configureScripts(BasicScripts<?> scriptsBlock, String name, int type, int order, int errorLimit, int warnLimit) {
        scriptsBlock.setName(name);
        scriptsBlock.setType(type);
        scriptsBlock.setOrder(order);
        scriptsBlock.setWeight(1.0f);
        scriptsBlock.setErrorLimit(errorLimit);
        scriptsBlock.setWarnLimit(warnLimit);
    }

    public static class BasicScriptsAdapter implements JsonDeserializer {
        private final int targetVersion;

        public BasicScriptsAdapter(int targetVersion) {
            this.targetVersion = targetVersion;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            Type modelType;
            // The JSON must hold a type key. Type 2 always maps to ProductDescriptionScripts.
            // Other types get String[] rows only for version 2 and String rows for any other
            // version; for example, version 1 with type 3 gives BasicScripts<String>.
            if (jsonObject.get("type").getAsInt() == 2) {
                modelType = new TypeToken<ProductDescriptionScripts>() { }.getType();
            } else {
                modelType = targetVersion == 2 ? new TypeToken<BasicScripts<String[]>>() { }.getType() : new TypeToken<BasicScripts<String>>() { }.getType();
            }
            return new Gson().fromJson(json, modelType);
        }
    }

}

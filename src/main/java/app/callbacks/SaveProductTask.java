/*
 * Saves a product template once the activity's completion step fires, either creating a new record
 * or updating an existing one, and then returns RESULT_OK to the caller and closes the screen. A
 * productTempId of 0 means create: the name is checked for duplicates on the same platform, a new
 * id is taken from the current_id counter in the store's preferences, and the template is appended
 * to its platform list. Otherwise, if the inputs differ from their initial values, the template is
 * searched for across the known platforms, moved if its platform changed, replaced or appended,
 * and the result is marked as changed.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.garrato.af_pub.activity.CreateProductInfo;
import com.garrato.af_pub.utils.ProductTemplateManager;

import java.util.List;

import app.common.CompletionCallback;
import app.common.TemplateStore;
import app.platform.PlatformNames;
import app.scripts.MultiTaskHandler;
import app.text.StringUtils;

// 保存商品任务
public final class SaveProductTask implements CompletionCallback {
    // 活动对象
    public final CreateProductInfo activity;

    /**
     * The four values are captured when the task is built, and they are what gets stored in the
     * template.
     */
    public final String productName;
    public final String origPrice;
    public final String curPrice;
    public final String productDesc;

    public SaveProductTask(CreateProductInfo activity, String productName, String origPrice, String curPrice, String productDesc) {
        this.activity = activity;
        this.productName = productName;
        this.origPrice = origPrice;
        this.curPrice = curPrice;
        this.productDesc = productDesc;
    }

    @Override
    public final void onComplete() {
        String platformId = activity.platformId;
        ProductTemplateManager.ProductTemplate template = new ProductTemplateManager.ProductTemplate();
        template.platformId = platformId;
        template.productName = productName;
        template.origPrice = origPrice;
        template.curPrice = curPrice;
        template.productDesc = productDesc;
        // productId is always stored as an empty string by this task.
        template.productId = "";
        // 0 selects creation; any other id selects the update path.
        int productTemplateId = activity.productTempId;

        // 新增
        if (productTemplateId == 0) {
            // 名称检查
            for (ProductTemplateManager.ProductTemplate i : (List<ProductTemplateManager.ProductTemplate>) activity.infoManager.getAllTemplates()) {
                // Duplicates need an exact match of both platform id and product name, so names
                // that differ only in case or spacing pass.
                if (i.id != productTemplateId && i.platformId.equals(platformId)
                        && i.productName.equals(productName)) {
                    Toast.makeText(activity, "该平台下已存在相同名称的商品", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // 保存模板
            TemplateStore manager = activity.infoManager;
            int newId;
            // The read-increment-write runs under the store's lock so two saves on the same store
            // cannot take the same id; e.g. a stored current_id of 7 gives the new template id 8,
            // and an empty store gives 1.
            synchronized(manager) {
                int currentMaxId = manager.preferences.getInt("current_id", 0);
                newId = currentMaxId + 1;
                manager.preferences.edit().putInt("current_id", newId).apply();
            }
            template.id = newId;
            // productTemplateId takes the new id so the result intent at the end reports it.
            productTemplateId = newId;
            // The platform list is read, appended to and written back as a whole.
            List<ProductTemplateManager.ProductTemplate> platformTemplates = manager.getTemplates(template.platformId);
            platformTemplates.add(template);
            manager.saveTemplates(template.platformId, platformTemplates);
        }
        // 更新
        else {
            // 数据变更？
            String nameText = StringUtils.getText(this.activity.nameInput);
            String origPriceText = StringUtils.getText(this.activity.descInput);
            String curPriceText = StringUtils.getText(this.activity.curPriceInput);
            String descText = StringUtils.getText(this.activity.origPriceInput);
            // If every field equals its initial value, nothing is saved and the code falls through
            // to return the existing id without the change flag.
            if (!nameText.equals(this.activity.initialName) || !origPriceText.equals(this.activity.initialOrigPrice)
                    || !curPriceText.equals(this.activity.initialCurPrice) || !descText.equals(this.activity.initialDesc)) {
                // 更新模板
                TemplateStore manager = activity.infoManager;
                // 根据 id 查找模板
                ProductTemplateManager.ProductTemplate foundTemplate = null;
                String oldPlatformId = null;
                // Each handler's holder is used as a platform id, and the search stops at the
                // first template whose id matches.
                for (MultiTaskHandler task : PlatformNames.taskHandlers) {
                    for (ProductTemplateManager.ProductTemplate i : (List<ProductTemplateManager.ProductTemplate>) manager.getTemplates((String) task.holder)) {
                        if (i.id == productTemplateId) {
                            foundTemplate = i;
                            oldPlatformId = i.platformId;
                            break;
                        }
                    }
                    if (foundTemplate != null) {
                        break;
                    }
                }
                // 更新模板
                if (foundTemplate != null) {
                    String newPlatformId = template.platformId;
                    // 处理平台迁移
                    if (!oldPlatformId.equals(newPlatformId)) {
                        manager.removeTemplate(productTemplateId, oldPlatformId);
                    }

                    // 无论是否切换平台，都需更新目标平台的数据
                    template.id = productTemplateId;
                    List<ProductTemplateManager.ProductTemplate> platformTemplates = manager.getTemplates(newPlatformId);
                    boolean found = false;
                    // Replacing by id keeps the template's position in the target list; if the id
                    // is not there, e.g. after a platform move, the template is appended.
                    for (int i = 0; i < platformTemplates.size(); ++i) {
                        if (platformTemplates.get(i).id == template.id) {
                            platformTemplates.set(i, template);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        platformTemplates.add(template);
                    }
                    manager.saveTemplates(newPlatformId, platformTemplates);
                }

                // 商品资料有变更，返回影响标记
                Intent result = new Intent();
                // The result carries the id, the change flag and the name as it was before
                // editing; it is sent even when no template with this id was found and nothing was
                // written.
                result.putExtra("productTempId", this.activity.productTempId);
                result.putExtra("ifProductChange", true);
                result.putExtra("originalProdName", this.activity.initialName);
                this.activity.setResult(Activity.RESULT_OK, result);
                this.activity.finish();

                // Returning here skips the plain result below, which would otherwise call
                // setResult and finish a second time.
                return;
            }
        }

        // 返回商品ID
        Intent result = new Intent();
        result.putExtra("productTempId", productTemplateId);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}

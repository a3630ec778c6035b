/*
 * Caches one reference row's title, detail and delete-icon views.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class RecordHolder
{
    public TextView  name; // 用于展示标题
    public TextView  detail; // 用于展示详细信息
    public ImageView deleteIcon; // 删除图标

}

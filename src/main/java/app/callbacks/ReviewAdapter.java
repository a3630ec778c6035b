/*
 * A `ListView` adapter works in two modes, chosen by the constructor, and the two object fields
 * mean different things in each. Mode 0 lists `BasicScripts` groups for `OverviewScriptsActivity`.
 * Each row shows a title, weight, description, warning and a count badge styled by status and by
 * the plan's preset flag. While the activity's `sortMode` is on, custom groups get up and down
 * buttons that report to the activity. Otherwise each row gets a menu button handled by
 * `ButtonClickListener` action 0. Mode 1 lists `PlanInfo` entries as simple text rows. Activity
 * state is read each time a row is bound.
 */
package app.callbacks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.backup.PlanInfo;
import app.backup.ViewHolder;
import app.ui.ViewUtils;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.OverviewScriptsActivity;
import com.garrato.af_pub.plans.scripts.AutoQAScripts;
import com.garrato.af_pub.plans.scripts.BasicScripts;
import com.garrato.af_pub.plans.scripts.PlanScriptsInfo;

import java.util.ArrayList;

public final class ReviewAdapter extends BaseAdapter {
    /**
     * Holds a `BasicScripts[]` in mode 0 and a `Context` in mode 1; it is not final, so the array
     * can be replaced.
     */
    public Object contextOrScripts;
    /**
     * Holds the `OverviewScriptsActivity` in mode 0 and the `PlanInfo` list in mode 1.
     * `ButtonClickListener` action 0 reads it as the activity.
     */
    public final Object activityOrItems;
    /**
     * 0 for the script-group constructor and 1 for the plan-list constructor; every method
     * switches on it.
     */
    public final int viewKind;
    public ReviewAdapter(OverviewScriptsActivity activity, BasicScripts[] scripts) {
        super();
        viewKind = 0;
        this.activityOrItems = activity;
        this.contextOrScripts = scripts;
    }

    public ReviewAdapter(Context context, ArrayList<PlanInfo> planInfos) {
        super();
        viewKind = 1;
        this.contextOrScripts = context;
        this.activityOrItems = planInfos;
    }

    public int getCount() {
        switch (viewKind) {
            case 0:
                BasicScripts[] scripts = (BasicScripts[]) this.contextOrScripts;
                // A null array counts as zero rows.
                return scripts != null ? scripts.length : 0;
            default:
                ArrayList<PlanInfo> planInfos = (ArrayList)this.activityOrItems;
                return planInfos != null ? planInfos.size() : 0;
        }
    }

    public Object getItem(int position) {
        switch (viewKind) {
            case 0:
                BasicScripts[] scripts = (BasicScripts[]) this.contextOrScripts;
                return scripts != null ? scripts[position] : null;
            default:
                // Unlike `getCount`, mode 1 has no null check here, so a null list throws.
                return ((ArrayList<PlanInfo>)this.activityOrItems).get(position);
        }
    }

    /**
     * The id is the row position in both modes, so ids are not stable when rows are reordered.
     */
    public long getItemId(int position) {
        switch (viewKind) {
            case 0:
                return position;
            default:
                return position;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object host = this.activityOrItems;
        View itemView;
        // The default empty text is used by both modes: as the description in mode 0 and as the
        // title suffix in mode 1.
        String text = "";

        switch (viewKind) {
            case 0:
                BasicScripts data = ((BasicScripts[])this.contextOrScripts)[position];
                OverviewScriptsActivity activity = (OverviewScriptsActivity) host;
                ScriptItemViews holder;
                if (convertView == null) {
                    itemView = LayoutInflater.from(activity).inflate(R.layout.plan_scripts, parent, false);
                    holder = new ScriptItemViews();
                    holder.titleText = itemView.findViewById(R.id.title);
                    holder.weightText = itemView.findViewById(R.id.weight);
                    holder.warningText = itemView.findViewById(R.id.warning);
                    holder.descriptionText = itemView.findViewById(R.id.desc);
                    holder.hintText = itemView.findViewById(R.id.hint);
                    holder.countBadge = itemView.findViewById(R.id.count);
                    holder.menuButton = itemView.findViewById(R.id.edit);
                    // The small menu icon gets a larger touch target through `ViewUtils`, with the
                    // values 16, 6, 16, 6.
                    ViewUtils.expandTouchArea(holder.menuButton, 16, 6, 16, 6);
                    holder.upButton = itemView.findViewById(R.id.move_up);
                    holder.downButton = itemView.findViewById(R.id.move_down);
                    holder.autoQaLabel = itemView.findViewById(R.id.auto_qa);
                    holder.actionRow = itemView.findViewById(R.id.action);
                    itemView.setTag(holder);
                } else {
                    itemView = convertView;
                    holder = (ScriptItemViews)convertView.getTag();
                }

                int type = data.getType();
                // 999 为自定义话术，标题使用其自身名称
                if (type < 999) {
                    // Types 1 to 5 map to fixed titles; for example type 3 gives "优惠促销". Any other
                    // type below 999 gets an empty title.
                    String name;
                    switch (type) {
                        case 1:
                            name = "开场与暖场";
                            break;
                        case 2:
                            name = "商品讲解";
                            break;
                        case 3:
                            name = "优惠促销";
                            break;
                        case 4:
                            name = "售后";
                            break;
                        case 5:
                            name = "自动问答";
                            break;
                        default:
                            name = "";
                    }
                    holder.titleText.setText(name);
                } else {
                    holder.titleText.setText(data.getName());
                }

                float weight = data.getWeight();
                // The weight is stored as a fraction and shown as a whole percent, so 0.35 shows
                // "权重：35%". A weight of exactly 0 shows "0%" in orange.
                String weightLabel = String.format("权重：%.0f%%", weight * 100.0F);
                int weightColor = weight == 0.0F ? activity.getColor(R.color.orange) : activity.getColor(R.color.item_text);
                holder.weightText.setTextColor(weightColor);
                holder.weightText.setText(weightLabel);
                int scriptsType = data.getType();
                // Types not listed keep the empty default text.
                switch (scriptsType) {
                    case 1:
                        text = "开场以及话术轮次间的过渡衔接";
                        break;
                    case 2:
                        text = "商品特性、规格与价格等信息介绍";
                        break;
                    case 3:
                        text = "促销话术，促进即时下单";
                        break;
                    case 4:
                        text = "售后政策与服务说明";
                        break;
                    case 5:
                        text = "预设问答随机自动问答";
                        break;
                    case 999:
                        text = "自定义话术";
                        break;
                }
                holder.descriptionText.setText(text);

                TextView warningText = holder.warningText;
                // Auto-QA groups never show a warning; their badge shows the plain total with OK
                // styling.
                boolean isAutoQa = data instanceof AutoQAScripts;
                if (isAutoQa) {
                    warningText.setVisibility(View.GONE);
                } else {
                    // OK hides the warning and WARN shows the "too few, add more" hint. Any other
                    // status picks its text by the filtered count: zero gives "none available",
                    // and a non-zero count gives "too few, fix now".
                    PlanScriptsInfo.ScriptsStatus warningStatus = data.getStatus(true);
                    if (warningStatus == PlanScriptsInfo.ScriptsStatus.OK) {
                        warningText.setVisibility(View.GONE);
                    } else {
                        warningText.setVisibility(View.VISIBLE);
                        String warning;
                        if (warningStatus == PlanScriptsInfo.ScriptsStatus.WARN) {
                            warning = "可用话术偏少，建议补充";
                        } else {
                            String[] filtered = data.getFilteredScripts();
                            warning = (filtered != null ? filtered.length : 0) == 0
                                    ? "暂无可用话术，请添加话术"
                                    : "可用话术过少，请立即完善";
                        }
                        warningText.setText(warning);
                    }
                }

                TextView countBadge = holder.countBadge;
                int scriptCount = data.getScriptCount();
                String countText;
                PlanScriptsInfo.ScriptsStatus status;
                if (isAutoQa) {
                    countText = String.valueOf(scriptCount);
                    status = PlanScriptsInfo.ScriptsStatus.OK;
                } else {
                    status = data.getStatus(true);
                    String[] filtered = data.getFilteredScripts();
                    int filteredCount = filtered != null ? filtered.length : 0;
                    // When some scripts are filtered out, the badge shows available/total, so 9 of
                    // 12 gives "9/12"; when none are filtered out it shows only "12".
                    countText = scriptCount == filteredCount ? String.valueOf(scriptCount)
                            : String.format("%d/%d", Integer.valueOf(filteredCount), Integer.valueOf(scriptCount));
                }

                int backgroundRes;
                // When isPreset() is true, the badge uses one fixed style whatever the status.
                // The text colour below follows the same rule.
                if (activity.planDetails.isPreset()) {
                    backgroundRes = R.drawable.badge_count_fixed;
                } else {
                    // WARN and ERROR get their own badge; any other status uses the normal badge.
                    // A null status would throw in this switch.
                    switch (status) {
                        case WARN:
                            backgroundRes = R.drawable.badge_count_warn;
                            break;
                        case ERROR:
                            backgroundRes = R.drawable.badge_count_error;
                            break;
                        default:
                            backgroundRes = R.drawable.badge_count_normal;
                            break;
                    }
                }
                countBadge.setBackground(androidx.core.content.ContextCompat.getDrawable(activity, backgroundRes));

                int colorRes;
                if (activity.planDetails.isPreset()) {
                    colorRes = R.color.purple_500;
                } else {
                    switch (status) {
                        case WARN:
                            colorRes = R.color.orange;
                            break;
                        case ERROR:
                            colorRes = R.color.red;
                            break;
                        default:
                            colorRes = R.color.skin_text_second;
                            break;
                    }
                }
                countBadge.setTextColor(activity.getColor(colorRes));
                countBadge.setText(countText);

                // In sort mode the action row is shown and the hint and menu are hidden. The
                // background set first is overwritten in both branches below.
                if (activity.sortMode) {
                    holder.actionRow.setVisibility(View.VISIBLE);
                    itemView.setBackgroundResource(R.drawable.bg_sort_row_movable);
                    // Every group that is not custom is fixed in place: it shows no move buttons
                    // and shows the label view instead.
                    if (scriptsType != 999) {
                        itemView.setBackgroundResource(R.drawable.bg_sort_row_fixed);
                        holder.upButton.setVisibility(View.GONE);
                        holder.downButton.setVisibility(View.GONE);
                        holder.autoQaLabel.setVisibility(View.VISIBLE);
                    } else {
                        itemView.setBackgroundResource(R.drawable.bg_sort_row_movable);
                        holder.upButton.setVisibility(View.VISIBLE);
                        holder.downButton.setVisibility(View.VISIBLE);
                        // 与相邻的自动问答话术组不能交换位置
                        if (position > 0 && !(((BasicScripts[])this.contextOrScripts)[position - 1] instanceof AutoQAScripts)) {
                            holder.upButton.setClickable(true);
                            holder.upButton.rebuild(R.layout.require_btn);
                        } else {
                            holder.upButton.setClickable(false);
                            holder.upButton.rebuild(R.layout.style_2_btn);
                        }

                        // Down follows the same rule, checking that the row is not last and that
                        // the row below is not an auto-QA group.
                        if (position < this.getCount() - 1 && !(((BasicScripts[])this.contextOrScripts)[position + 1] instanceof AutoQAScripts)) {
                            holder.downButton.setClickable(true);
                            holder.downButton.rebuild(R.layout.require_btn);
                        } else {
                            holder.downButton.setClickable(false);
                            holder.downButton.rebuild(R.layout.style_2_btn);
                        }

                        // Both buttons carry the row index as their tag and report to the
                        // activity, which must read the tag to know which row to move.
                        holder.upButton.setTag(Integer.valueOf(position));
                        holder.upButton.setOnClickListener(activity);
                        holder.downButton.setTag(Integer.valueOf(position));
                        holder.downButton.setOnClickListener(activity);
                        holder.autoQaLabel.setVisibility(View.GONE);
                    }

                    holder.hintText.setVisibility(View.GONE);
                    holder.menuButton.setVisibility(View.GONE);
                } else {
                    // Normal mode undoes everything sort mode may have set, because a recycled row
                    // can arrive with sort-mode visibility and background still applied.
                    holder.actionRow.setVisibility(View.GONE);
                    holder.autoQaLabel.setVisibility(View.GONE);
                    itemView.setBackgroundResource(R.drawable.bg_plan_scripts_row);
                    // `INVISIBLE` rather than `GONE` for auto-QA groups keeps the hint's space, so
                    // rows stay aligned.
                    holder.hintText.setVisibility(isAutoQa ? View.INVISIBLE : View.VISIBLE);
                    holder.menuButton.setVisibility(View.VISIBLE);
                    holder.upButton.setVisibility(View.GONE);
                    holder.downButton.setVisibility(View.GONE);
                    holder.menuButton.setVisibility(View.VISIBLE);
                    holder.menuButton.setTag(data);
                    // Action 0 casts this adapter's `activityOrItems` to the activity and `data`
                    // to the group in order to build the edit menu.
                    holder.menuButton.setOnClickListener(new ButtonClickListener(this, 0, data));
                }

                return itemView;
            default:
                ViewHolder viewHolder;
                if (convertView == null) {
                    itemView = LayoutInflater.from((Context)this.contextOrScripts).inflate(R.layout.plugin_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.titleView = itemView.findViewById(R.id.index);
                    viewHolder.subtitleView = itemView.findViewById(R.id.script);
                    viewHolder.valueView = itemView.findViewById(R.id.date);
                    viewHolder.actionView = itemView.findViewById(R.id.play);
                    itemView.setTag(viewHolder);
                } else {
                    itemView = convertView;
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                PlanInfo planInfo = ((ArrayList<PlanInfo>)host).get(position);
                StringBuilder title = new StringBuilder();
                title.append(planInfo.planKey);
                // `selected` is unboxed here, so a null value throws. A selected plan gets the
                // "(试播)" suffix, so a key "A1" shows as "A1(试播)".
                if (planInfo.selected.booleanValue()) {
                    text = "(试播)";
                }

                viewHolder.titleView.setText(title.append(text).toString());
                viewHolder.subtitleView.setText(planInfo.name);
                viewHolder.valueView.setText(planInfo.description);
                // `String.valueOf` turns the int into text; passing the int alone to `setText`
                // would be read as a resource id.
                viewHolder.actionView.setText(String.valueOf(planInfo.position));
                return itemView;
        }
    }
}

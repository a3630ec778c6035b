/*
 * `HomeFragmentReview` lists review records through a `ReviewAdapter` bound to `reviewItems`,
 * using the shared `MultiRoleHolder` to resolve plan names. Each `onResume` makes sure a
 * single-thread executor exists and submits an `ActivityRunnable` to it. `onDestroy` sets
 * `destroyed` and shuts the executor down, so no further tasks are submitted. `buildReviewItems`
 * turns `ReviewEntry` objects into `PlanInfo` rows. `mainHandler` is bound to the main looper.
 */
package com.garrato.af_pub.fragment;

import app.scripts.ActivityRunnable;

import app.plans.MultiRoleHolder;

import app.callbacks.ReviewAdapter;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.backup.PlanInfo;

import com.garrato.af_pub.R;
import com.garrato.af_pub.activity.EmptyView;
import com.garrato.af_pub.plans.PlanDetails;

import app.backup.ReviewEntry;

import app.common.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class HomeFragmentReview extends Fragment {
    /**
     * Final, so the list handed to the adapter in `onCreateView` is always the object this field
     * refers to.
     */
    public final java.util.ArrayList reviewItems = new java.util.ArrayList();
    public ExecutorService executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public MultiRoleHolder planManager;
    public ReviewAdapter reviewAdapter;
    public boolean destroyed = false;

    /**
     * Produces one `PlanInfo` per entry, in the input order. Each element must be a `ReviewEntry`,
     * or the cast throws. Needs `planManager`, which `onCreateView` sets.
     */
    public final java.util.ArrayList buildReviewItems(java.util.ArrayList entries) {
        java.util.ArrayList infos = new java.util.ArrayList();

        for (Object obj : entries) {
            ReviewEntry entry = (ReviewEntry) obj;
            // Used when `findPlanDetails` returns null, for example when the plan has been deleted
            // since the record was made.
            String planName = "未找到相应方案";
            PlanDetails details = planManager.findPlanDetails(entry.planID);
            if (details != null) {
                planName = details.getDisplayName();
                details.getPlatformLabel();
            }

            infos.add(new PlanInfo(planName, entry.isDemon, entry.startTimeText, entry.durationText, entry.voiceCreditsUsed));
        }

        return infos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_function_review, container, false);
        ListView listView = root.findViewById(R.id.review_list);
        reviewAdapter = new ReviewAdapter(this.getActivity(), this.reviewItems);
        listView.setAdapter(reviewAdapter);
        EmptyView emptyView = root.findViewById(R.id.home_review_empty_view);
        listView.setEmptyView(emptyView);
        listView.setSelector(android.R.color.transparent);
        planManager = MultiRoleHolder.getInstance(this.getActivity());
        return root;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // `shutdown` lets an already queued task finish but refuses new ones; clearing the field
        // makes a later `onResume` build a fresh executor.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows from the list's current contents before a new load is queued.
        reviewAdapter.notifyDataSetChanged();

        // Recreated after `onDestroy` has shut the previous executor down, or if none exists yet.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        }

        // `destroyed` keeps a late `onResume` from submitting work once the fragment has been
        // destroyed.
        if (executor != null && !destroyed) {
            try {
                executor.execute(new ActivityRunnable(19, this));
            } catch (RejectedExecutionException e) {
                Logger.error("HomeFragmentReview", "Executor rejected task: " + e.getMessage());
            }
        }
    }
}

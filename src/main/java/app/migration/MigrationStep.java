package app.migration;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garrato.af_pub.R;
import com.garrato.af_pub.fragment.HomeFragmentPlan;

import app.adapters.PlanListAdapter;
import app.common.Logger;
import app.service.PlanStatusInterface;
import app.service.PlanStatusProxy;

/**
 * Kind 1: the home plan list's connection to CoreService. Once bound, it asks the service which
 * plan runs and marks that row with the running badge.
 */
public final class MigrationStep implements ServiceConnection {

    /** Styleable attributes of EmptyView: 0 = the empty text. */
    public static final int[] EMPTY_VIEW_ATTRS = R.styleable.EmptyView;

    public final int kind;
    public final Object target;

    public MigrationStep(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        HomeFragmentPlan frag = (HomeFragmentPlan) target;
        PlanStatusInterface status;
        IInterface local = service.queryLocalInterface("com.garrato.af_pub.core.CoreServiceStatus");
        if (local instanceof PlanStatusInterface) {
            status = (PlanStatusInterface) local;
        } else {
            PlanStatusProxy proxy = new PlanStatusProxy();
            proxy.remote = service;
            status = proxy;
        }
        try {
            String planId = status.getPlanId();
            frag.selectedId = planId;
            PlanListAdapter adapter = frag.planAdapter;
            if (adapter != null) {
                adapter.selectedId = planId;
                adapter.notifyDataSetChanged();
            }
        } catch (RemoteException e) {
            Logger.errorWithThrowable("HomeFragmentPlan", "获取运行中方案失败", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}

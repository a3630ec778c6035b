/*
 * Binder server side of the CoreServiceStatus interface. It answers descriptor queries, and
 * answers call code 1 with the id of the plan the CoreService is running; PlanStatusProxy builds
 * the matching request.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.plans.PlanDetails;

public final class CoreServiceStatusStub extends Binder implements PlanStatusInterface {
    public static final int noFlags = 0;

    public final CoreService service;

    /**
     * attachInterface lets queryLocalInterface return this object to in-process callers, so no
     * parceling is needed.
     */
    public CoreServiceStatusStub(CoreService serviceContext) {
        this.service = serviceContext;
        this.attachInterface(this, "com.garrato.af_pub.core.CoreServiceStatus");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 to 0x00ffffff are the user call range, and their requests must carry the
        // interface token.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.garrato.af_pub.core.CoreServiceStatus");
        }

        // 1598968902 is IBinder.INTERFACE_TRANSACTION, which is answered with the descriptor
        // alone.
        if (code != 1598968902) {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                String id = this.getPlanId();
                reply.writeNoException();
                reply.writeString(id);
            }
        } else {
            reply.writeString("com.garrato.af_pub.core.CoreServiceStatus");
        }
        return true;
    }

    @Override
    public String getPlanId() {
        PlanDetails details = this.service.plan;
        // An empty string stands for no running plan.
        return details != null ? details.getId() : "";
    }
}

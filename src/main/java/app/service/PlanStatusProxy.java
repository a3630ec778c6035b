/*
 * Client side of PlanStatusInterface: it sends call code 1 over remote, which must be set first,
 * and reads back the plan id that CoreServiceStatusStub writes.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PlanStatusProxy implements PlanStatusInterface {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return this.remote;
    }


    @Override
    public String getPlanId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token, the code and the reply order mirror CoreServiceStatusStub.onTransact;
            // readException rethrows a failure the stub reports.
            data.writeInterfaceToken("com.garrato.af_pub.core.CoreServiceStatus");
            remote.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

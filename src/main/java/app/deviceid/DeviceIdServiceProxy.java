/*
 * Client side of a Binder call that asks a remote service for a device ID string. asInterface must
 * set remote before getDeviceId is called.
 */
package app.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceIdServiceProxy
        implements DeviceIdService 
{
    public IBinder remote;
 
    @Override
    public IBinder asBinder()
    {
        return remote;
    }
 
    public String getDeviceId() throws RemoteException
    {
        Parcel sent = Parcel.obtain();
        Parcel response = Parcel.obtain();
        
        try
        {
            sent.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
 
            // Synchronous call (flags 0) with transaction code 1; readException rethrows any
            // exception the service wrote before the string is read.
            remote.transact(1, sent, response, 0);
            response.readException();
 
            return response.readString();
        } finally
        {
            response.recycle();
            sent.recycle();
        }
    }

}

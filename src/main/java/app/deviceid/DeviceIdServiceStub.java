/*
 * Turns a raw IBinder into a DeviceIdService. A same-process object registered under the service
 * descriptor is returned as it is; any other binder is wrapped in a DeviceIdServiceProxy.
 */
package app.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class DeviceIdServiceStub extends Binder
        implements DeviceIdService
{
    public static DeviceIdService asInterface(IBinder binder)
    {
        // A null binder yields null rather than a proxy.
        if (binder == null)
            return null;

        IInterface iface = binder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
        if(iface != null && iface instanceof DeviceIdService)
        {
            return (DeviceIdService)iface;
        } else
        {
            DeviceIdServiceProxy service;

            service = new DeviceIdServiceProxy();
            service.remote = binder;
            return service;
        }
    }
}

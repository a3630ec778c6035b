/*
 * Binder interface type shared by the device-ID stub and proxy; it declares no methods.
 */
package app.deviceid;

import android.os.IInterface;

public interface DeviceIdService extends IInterface
{
}

/*
 * Binder interface through which callers ask the service for its running plan's id.
 */
package app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface PlanStatusInterface extends IInterface {
    String getPlanId() throws RemoteException;
}

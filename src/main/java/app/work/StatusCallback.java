/*
 * Binder callback that receives an int status and may throw RemoteException.
 */
package app.work;

import android.os.IInterface;
import android.os.RemoteException;

public interface StatusCallback extends IInterface {
    void onStatusChanged(int status) throws RemoteException;
}

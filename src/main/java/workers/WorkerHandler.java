package workers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.adapters.ScriptTask;
import app.common.Logger;
import app.service.CoreServiceTask;

import com.garrato.af_pub.R;
import com.garrato.af_pub.core.CoreService;
import com.garrato.af_pub.records.LiveSessionDao;

/**
 * The service's worker thread (the lite version: no platform session). Messages: 1 start the
 * session (a live_session row, then "streaming started"), 2 periodic check, 9 streaming has
 * started, 10 stop streaming (the row's end time), 12 consume arg1 voice credits into the row,
 * 14 end (clean-up on the main thread).
 */
public final class WorkerHandler extends Handler {
    public final CoreService service;
    public final int kind;

    public WorkerHandler(CoreService service, Looper looper, int kind) {
        super(looper);
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        final CoreService service = this.service;
        switch (msg.what) {
            case 1:
                // Writes the live_session row, sets the session, then "streaming started".
                service.startSession();
                break;
            case 2:
                service.mainHandler.post(new CoreServiceTask(service, 2));
                break;
            case 9:
                service.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (service.floatingWindow != null && !service.stopping) {
                            service.floatingWindow.setTitle(service.getString(service.initialized ? R.string.voice_off : R.string.voice_on));
                        }
                    }
                });
                break;
            case 10: {
                LiveSessionDao dao = liveSessionDao();
                if (dao != null && service.sessionId >= 0) {
                    try {
                        SupportSQLiteDatabase db = dao.database.getOpenHelper().getWritableDatabase();
                        db.execSQL("UPDATE live_session SET endTime = ? WHERE id = ?",
                                new Object[]{System.currentTimeMillis(), service.sessionId});
                    } catch (Exception e) {
                        Logger.errorWithThrowable("CoreService", "Error ending live session", e);
                    }
                }
                break;
            }
            case 12:
                if (service.creditManager != null && service.sessionId >= 0) {
                    new ScriptTask(service, service.creditManager, msg.arg1).run();
                }
                break;
            case 14:
                service.mainHandler.post(new CoreServiceTask(service, 0));
                break;
            default:
                break;
        }
    }

    private LiveSessionDao liveSessionDao() {
        return service.creditManager == null ? null : (LiveSessionDao) service.creditManager.target;
    }
}

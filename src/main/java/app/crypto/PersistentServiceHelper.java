package app.crypto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;

import app.crypto.usssuu;

public class PersistentServiceHelper<T extends Service> {

    private static final int RESTART_DELAY_MS = 60_000;
    private int requestCode = 99;

    public PersistentServiceHelper() { }

    /** Если нужно задать другой request code */
    public PersistentServiceHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    public void destroy(T service) {
        scheduleAlarm(service);
    }

    public void onTaskRemoved(T service) {
        scheduleAlarm(service);
    }

    private void scheduleAlarm(T service) {
        Intent restart = new Intent(service.getApplicationContext(), service.getClass());
        restart.setPackage(service.getPackageName());
        restart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pi = PendingIntent.getService(
                service,
                requestCode,
                restart,
                PendingIntent.FLAG_ONE_SHOT
        );

        AlarmManager am = (AlarmManager) service.getSystemService(usssuu.b0410АА04100410АА("",
                '\u00b8', '\u00dc', '\u0001'));
        am.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + RESTART_DELAY_MS,
                pi
        );
    }
}

/*
 * Fetches the advertising ID on a new thread, because the Play services lookup may not run on the
 * main thread, then posts a Result to the main looper so the callback can touch views. Limited
 * tracking is checked first. A null ID, or one made only of zeros and dashes, gives ZERO_ID, and
 * any other ID gives ACTIVE. Play services errors and any other exception give a null ID.
 */
package galtatro.blancs.cmr.examen.video_aide.controle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/** Reads the advertising ID off the main thread and reports it on the main thread. */
public class AdIdHelper {
    public enum Status { ACTIVE, LIMITED_BY_USER, ZERO_ID, PLAY_SERVICES_MISSING, ERROR }

    public static class Result {
        public final Status status;
        public final String adId;

        Result(Status status, String adId) {
            this.status = status;
            this.adId = adId;
        }
    }

    public interface Callback {
        void onResult(Result result);
    }

    public static void getAdvertisingId(Context context, Callback callback) {
        // The thread holds the application context instead of the caller's, so no activity is kept
        // alive while the lookup runs.
        Context application = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Result result;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                String id = info.getId();
                if (info.isLimitAdTrackingEnabled()) {
                    result = new Result(Status.LIMITED_BY_USER, id);
                } else if (id == null || id.replace("0", "").replace("-", "").isEmpty()) {
                    result = new Result(Status.ZERO_ID, id);
                } else {
                    result = new Result(Status.ACTIVE, id);
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                result = new Result(Status.PLAY_SERVICES_MISSING, null);
            } catch (Exception e) {
                result = new Result(Status.ERROR, null);
            }
            // Copied to an effectively final local, because the lambda cannot capture result,
            // which is assigned in several branches.
            Result reponse = result;
            handler.post(() -> callback.onResult(reponse));
        }).start();
    }
}

/*
 * Sticky service that, below Android N, registers one CameraUploadObserver on the external image
 * store at its first start command and unregisters it on destroy. A start intent with the
 * STOP_ME_PLS action, as sent by forceStopService, makes it stop itself.
 */
package dalnetia.v2.controller;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

public class CameraUploadService extends Service{

    CameraUploadObserver cameraUploadObserver;
    Handler handler = new Handler();
    Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Keeps a repeated onStartCommand on the same instance from registering a second observer.
     */
    private boolean isStartNotify;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try{
            if(cameraUploadObserver != null){
                getContentResolver().unregisterContentObserver(cameraUploadObserver);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Log.v("DKM","CameraUploadService destroy");
        isStartNotify = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isStartNotify) {
            isStartNotify = true;
            registerImageObservers();
        }
        // Registration runs first, so a stop request to a service not yet running creates it,
        // registers the observer, stops, and onDestroy unregisters it.
        if (intent != null && "STOP_ME_PLS".equals(intent.getAction())) {
            this.stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may bring a null intent, which the check above allows.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void registerImageObservers(){

        // From N on, CameraUploadServiceV2 watches the media store instead
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try{
                ContentResolver contentResolver = this.getContentResolver();
                cameraUploadObserver = new CameraUploadObserver(handler, getApplicationContext());
                contentResolver.registerContentObserver(sourceUri, true, cameraUploadObserver);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

    }

    public static void forceStopService(Context ctx){
        Intent intent = new Intent(ctx,
                CameraUploadService.class);
        intent.setAction("STOP_ME_PLS");
        ctx.startService(intent);
    }


}

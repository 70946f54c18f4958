/*
 * Job service that, on content-change triggers from the external image store, finds images added
 * within the last 10 seconds and uploads them through a CameraUploadObserver. A content-trigger
 * job runs once per schedule, so each path through onStartJob past the auto-upload check schedules
 * it again, either at once or when the observer reports the uploads finished or interrupted.
 * registerJob, cancelJob and isScheduled all act on the single id JOB_CAMERA_CHANGED_ID.
 */
package dalnetia.v2.controller;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import dalnetia.v2.log.Log;
import dalnetia.v2.pref.Prefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CameraUploadServiceV2 extends JobService {
    private static final int JOB_CAMERA_CHANGED_ID = 1;

    /**
     * Column indexes into PROJECTION; they must follow the order of that array.
     */
    static final int PROJECTION_ID = 0;
    static final int PROJECTION_DATA = 1;
    static final int PROJECTION_DATE = 2;
    /**
     * Segments of the collection uri, used to tell an item uri, which has one extra id segment,
     * from the collection itself.
     */
    static final List<String> EXTERNAL_PATH_SEGMENTS = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments();
    static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };

    @Override
    public boolean onStartJob(final JobParameters params) {
        dalnetia.v2.log.Log.v( "onStartJob");
        String isAutoUpload = Prefs.getPreferren(this, "cloudisk_auto_upload");
        // With auto-upload off the job ends without scheduling itself again, so no further
        // triggers arrive until registerJob is next called.
        if(TextUtils.isEmpty(isAutoUpload) || "false".equals(isAutoUpload)){
            return false; // no need async
        }
        if (params.getTriggeredContentAuthorities() != null && params.getTriggeredContentUris() != null) {
            Set<String> files = new HashSet<>();
            ArrayList<String> ids = new ArrayList<>();
            Uri[] changedUris = params.getTriggeredContentUris();
            for (Uri contentUri : changedUris) {
                List<String> pathSegments = contentUri.getPathSegments();
                // a single image uri is the collection uri plus the id segment
                if (pathSegments != null && pathSegments.size() == EXTERNAL_PATH_SEGMENTS.size() + 1) {
                    // For an item uri ending in ".../images/media/42", this keeps "42".
                    ids.add(pathSegments.get(pathSegments.size() - 1));
                }
            }
            if (ids.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                // Builds a selection such as _id='42' OR _id='57', one clause per changed id.
                for (int i = 0; i < ids.size(); i++) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(" OR ");
                    }
                    stringBuilder.append(MediaStore.Images.Media._ID).append("='").append(ids.get(i)).append("'");
                }
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, stringBuilder.toString(), null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String filepath = cursor.getString(PROJECTION_DATA);
                            String time = cursor.getString(PROJECTION_DATE);
                            // DATE_ADDED is in seconds, hence the division by 1000; an image added
                            // at 1700000005 seen at 1700000012000 ms gets diff 7 and is kept.
                            int diff = (int) ((System.currentTimeMillis() / 1000) - Long.valueOf(time));
                            Log.v( "DKM", "filepath=" + filepath + "diff = " +diff);
                            if (diff < 10) {
                                files.add(filepath);
                            }
                        }
                    }
                } catch (SecurityException ignored) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (files.size() > 0) {
                // The observer is never registered for change notifications here, so no handler is
                // given; only its upload path and callbacks are used.
                CameraUploadObserver _cameraUploadObserver = new CameraUploadObserver(null, this);
                _cameraUploadObserver.setEvent(new CameraUploadObserver.ICompletedEvent() {
                    @Override
                    public void finished() {
                        jobFinished(params, false);
                        registerJob(CameraUploadServiceV2.this, true); // reschedule
                    }
                });
                 // false means the preference or network check blocked the upload or the store
                 // returned no rows, so nothing will call finished() and the job is closed and
                 // rescheduled right away.
                 boolean result = _cameraUploadObserver.detectAndUploadPhotoWithPaths(files);
                if (!result) {
                    jobFinished(params, false);
                    registerJob(this, true); // reschedule
                    return true;
                }
                // Uploads are running; finished() ends the job and schedules the trigger again.
                return true;
            }
        }
        // Reached when there were no triggered uris, no item ids or no recent images; returning
        // false tells the scheduler the run is done.
        registerJob(this, true);
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        return false;
    }

    /**
     * Scheduling with an id already in use replaces the pending job, so repeated calls leave one
     * job; the result is only logged.
     */
    public static void registerJob(Context context, boolean hasPermission){
        JobScheduler mJobScheduler = null;
        JobInfo info = createJobInfo(context,hasPermission);

        mJobScheduler = context
                .getSystemService(JobScheduler.class);

        int result =
                mJobScheduler.schedule(info);

        if (result == JobScheduler.RESULT_SUCCESS) {
            android.util.Log.v( "DKM","JobScheduler OK");
        } else {
            android.util.Log.v( "DKM"," JobScheduler fails");
        }
    }


    private static JobInfo createJobInfo(Context context,
                                         boolean hasPermission){
        JobInfo.Builder b =
                new JobInfo.Builder(JOB_CAMERA_CHANGED_ID,
                        new ComponentName(context,
                                CameraUploadServiceV2.class));

        b.addTriggerContentUri(new JobInfo.TriggerContentUri(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));

        // Delays are in milliseconds: with the flag set the job runs about 1 ms after changes
        // settle and at most 100 ms after the first change; without it, changes must settle for 15
        // minutes, with at most an hour in total.
        if (hasPermission){
            b.setTriggerContentUpdateDelay(1L);
            b.setTriggerContentMaxDelay(100L);
        } else{
            b.setTriggerContentUpdateDelay(15L * 60L * 1000L);
            b.setTriggerContentMaxDelay(60L * 60L * 1000L);
        }
        return b.build();
    }

    public static void cancelJob(Context context) {
        JobScheduler jobScheduler =
                context.getSystemService(JobScheduler.class);
        jobScheduler.cancel(JOB_CAMERA_CHANGED_ID);
    }

    /**
     * Searches this app's pending jobs for one with JOB_CAMERA_CHANGED_ID.
     */
    public static boolean isScheduled(Context context) {
        JobScheduler jobScheduler = context
                .getSystemService(JobScheduler.class);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        if (allPendingJobs == null) {
            return false;
        }
        for (int i = 0; i < allPendingJobs.size(); i++) {
            if (allPendingJobs.get(i).getId() == JOB_CAMERA_CHANGED_ID) {
                return true;
            }
        }
        return false;
    }
}

/*
 * After boot, resumes camera auto-upload when the cloudisk_auto_upload preference is set: before
 * Android N by starting CameraUploadService, from N on by registering CameraUploadServiceV2's job.
 */
package dalnetia.v2.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import dalnetia.v2.pref.Prefs;

public class RestartReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			return;

		String auto = Prefs.getPreferren(context, "cloudisk_auto_upload");
		// A null or empty value or "false" means off; any other value, such as "true", means on.
		boolean isAuto = !TextUtils.isEmpty(auto) && !"false".equals(auto);
		if (isAuto) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
				context.startService(new Intent(context, CameraUploadService.class));
			else
				CameraUploadServiceV2.registerJob(context, true);
		}
	}
}

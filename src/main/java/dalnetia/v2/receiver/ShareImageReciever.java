/*
 * Shares a file named in a broadcast: the "name" extra holds its path, which
 * ActivityUtils.shareFile receives as a File.
 */
package dalnetia.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dalnetia.v2.util.ActivityUtils;

import java.io.File;

public class ShareImageReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String fileName = intent.getExtras().getString("name");

        ActivityUtils.shareFile(context, new File(fileName));
    }
}

/*
 * Builds a PNG share intent on the given ShareActivity: it writes the intent into the activity's
 * shareIntent field, then messages the activity's handler. The text comes from the stored
 * description for the activity's randomBg, or a default string. The image is randomBg's file, or a
 * cached copy of the bundled bg.jpg asset. The intent targets a fixed app only when both
 * sharePackageName and shareClassName are set.
 */
package com.evrotia.goscreenlock.theme.typeplan.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.evrotia.goscreenlock.theme.typeplan.R;
import com.evrotia.goscreenlock.theme.typeplan.HiWorldUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class ShareRunnable implements Runnable
{
    final ShareActivity activity;

    ShareRunnable(ShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Resources resources = activity.appContext.getResources();
        // Each run replaces any previous shareIntent, so extras from an earlier share do not carry
        // over.
        activity.shareIntent = new Intent(Intent.ACTION_SEND);
        activity.shareIntent.setType("image/png");
        activity.shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.share_title_text));
        StringBuffer text = new StringBuffer();
        String desc = HiWorldUtil.getStoredDesc(activity.appContext.getApplicationContext(), activity.randomBg);
        // A description of only spaces trims to "" and gets the default text; a real description
        // is followed by share_content_text.
        if(desc != null && !desc.trim().equals(""))
        {
            text.append(desc);
            text.append(resources.getString(R.string.share_content_text));
        } else
        {
            text.append(resources.getString(R.string.share_content_text_default));
        }
        activity.shareIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The same text also goes under the "sms_body" key.
        activity.shareIntent.putExtra("sms_body", text.toString());
        File file = new File(HiWorldUtil.getImagePath(activity.appContext, activity.randomBg));
        if(!file.exists())
        {
            // Fall back to the bundled background, copied out of the assets
            try
            {
                String cacheDir = HiWorldUtil.getCacheDir(activity.appContext);
                File cacheDirFile = new File(cacheDir);
                if(!cacheDirFile.exists())
                    cacheDirFile.mkdirs();
                file = new File(cacheDir + "/bg.jpg");
                // An earlier complete copy of bg.jpg is reused as it stands and not copied again.
                if(!file.exists())
                {
                    // If createNewFile returns false, run returns early and never reaches the
                    // handler message below.
                    if(!file.createNewFile())
                        return;
                    try(FileOutputStream fos = new FileOutputStream(file);
                        InputStream is = activity.appContext.getAssets().open("bg.jpg"))
                    {
                        // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                        // read so a short last chunk is not padded.
                        byte buf[] = new byte[1024];
                        while(true)
                        {
                            int length = is.read(buf);
                            if(length == -1)
                            {
                                fos.close();
                                is.close();
                                break;
                            }
                            fos.write(buf, 0, length);
                        }
                    }
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // a failed copy is not kept, so the next share copies the asset again
                file.delete();
            }
        }
        // After a failed copy the file has been deleted, yet its Uri is still attached.
        activity.shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if(activity.sharePackageName != null && activity.shareClassName != null)
        {
            ComponentName component = new ComponentName(activity.sharePackageName, activity.shareClassName);
            activity.shareIntent.setComponent(component);
        }
        // The handler gets message 0 only once the intent has all its extras.
        activity.handler.sendEmptyMessage(0);
    }
}

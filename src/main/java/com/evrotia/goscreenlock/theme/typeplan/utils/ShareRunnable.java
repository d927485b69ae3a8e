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

    ShareRunnable(ShareActivity shareactivity)
    {
        activity = shareactivity;
    }

    @Override
    public final void run()
    {
        Resources resources = activity.appContext.getResources();
        activity.shareIntent = new Intent("android.intent.action.SEND");
        activity.shareIntent.setType("image/png");
        activity.shareIntent.putExtra("android.intent.extra.SUBJECT", resources.getString(R.string.share_title_text));
        StringBuffer stringbuffer = new StringBuffer();
        String s = HiWorldUtil.getStoredDesc(activity.appContext.getApplicationContext(), activity.randomBg);
        // A null or whitespace-only name drops the name prefix and uses the default text.
        if(s != null && !s.trim().equals(""))
        {
            stringbuffer.append(s);
            stringbuffer.append(resources.getString(R.string.share_content_text));
        } else
        {
            stringbuffer.append(resources.getString(R.string.share_content_text_default));
        }
        activity.shareIntent.putExtra("android.intent.extra.TEXT", stringbuffer.toString());
        // The same text also goes under sms_body, which SMS apps read instead of EXTRA_TEXT.
        activity.shareIntent.putExtra("sms_body", stringbuffer.toString());
        File file = new File(HiWorldUtil.getImagePath(activity.appContext, activity.randomBg));
        if(!file.exists())
        {
            // Fall back to the bundled background, copied out of the assets
            try
            {
                String s1 = HiWorldUtil.getCacheDir(activity.appContext);
                File file1 = new File(s1);
                if(!file1.exists())
                    file1.mkdirs();
                file = new File((new StringBuilder(String.valueOf(s1))).append("/bg.jpg").toString());
                // An earlier complete copy of bg.jpg is reused as it stands and not copied again.
                if(!file.exists())
                {
                    if(!file.createNewFile())
                        return;
                    try(FileOutputStream fileoutputstream = new FileOutputStream(file);
                        InputStream inputstream = activity.appContext.getAssets().open("bg.jpg"))
                    {
                        byte buf[] = new byte[1024];
                        while(true)
                        {
                            int i = inputstream.read(buf);
                            // read returns -1 only at the end of the asset.
                            if(i == -1)
                            {
                                fileoutputstream.close();
                                inputstream.close();
                                break;
                            }
                            fileoutputstream.write(buf, 0, i);
                        }
                    }
                }
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                // a failed copy is not kept, so the next share copies the asset again
                file.delete();
            }
        }
        activity.shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        // The intent is pinned to one target only when both names are set; otherwise it stays
        // implicit.
        if(activity.sharePackageName != null && activity.shareClassName != null)
        {
            ComponentName componentname = new ComponentName(activity.sharePackageName, activity.shareClassName);
            activity.shareIntent.setComponent(componentname);
        }
        // Posted only after every extra and the optional component are set, so the handler sees a
        // finished intent in activity.shareIntent.
        activity.handler.sendEmptyMessage(0);
    }
}

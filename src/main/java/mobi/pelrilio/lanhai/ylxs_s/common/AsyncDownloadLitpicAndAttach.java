/*
 * Runs CustomFunction.downloadLitpicAndAttach in the background without any dialog, then calls the
 * DownloadCommonToSdCardCallback interface borrowed from AsyncDownloadCommonToSdCard.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.os.AsyncTask;

public class AsyncDownloadLitpicAndAttach extends AsyncTask<String[], Void, Void>
{
    private Context mContext = null;
    private AsyncDownloadCommonToSdCard.DownloadCommonToSdCardCallback mCallback = null;

    public AsyncDownloadLitpicAndAttach(Context context, AsyncDownloadCommonToSdCard.DownloadCommonToSdCardCallback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(String[]... params)
    {
        // Only params[0] is passed on, unchanged; AsyncTimeUpdate builds the same kind of array of
        // two SQL queries when it calls downloadLitpicAndAttach directly.
        CustomFunction.downloadLitpicAndAttach(mContext, params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        mCallback.downloadSuccess();
    }
}

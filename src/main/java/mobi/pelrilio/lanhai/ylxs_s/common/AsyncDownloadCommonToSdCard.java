/*
 * Runs CustomFunction.downloadCommonToSdCard off the UI thread while a loading dialog is shown,
 * then reports completion through DownloadCommonToSdCardCallback. onPreExecute creates the dialog
 * and onPostExecute dismisses it, so execute must be called on the UI thread for both to run
 * there.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class AsyncDownloadCommonToSdCard extends AsyncTask<String[], Void, Void>
{
    private Context mContext = null;
    private ProgressDialog pdialog = null;
    private DownloadCommonToSdCardCallback mCallback = null;

    public AsyncDownloadCommonToSdCard(Context context, DownloadCommonToSdCardCallback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Void doInBackground(String[]... params)
    {
        // Only the first String[] given to execute is used; any further arrays are ignored.
        CustomFunction.downloadCommonToSdCard(mContext, params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (pdialog.isShowing())
        {
            pdialog.dismiss();
        }
        // downloadSuccess is called whenever the background call returns, because doInBackground
        // reports no result that could be checked.
        mCallback.downloadSuccess();
    }

    @Override
    protected void onPreExecute()
    {
        pdialog = CustomFunction.showLoadingDialog(mContext);
        pdialog.show();
    }

    public interface DownloadCommonToSdCardCallback
    {
        public void downloadSuccess();
    }
}

/*
 * Initialises local data once, behind a loading dialog. doInBackground succeeds at once if the
 * "updateflag" preference is set; otherwise it deletes the database, recreates it, downloads files
 * and loads data from assets. onPostExecute stores updateflag=1 on success so later runs skip the
 * rebuild, and calls InitCallback.initSuccess. On failure it only shows an error toast.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import mobi.pelrilio.lanhai.ylxs_s.R;

public class AsyncSplashUpdate extends AsyncTask<String, Integer, Boolean>
{
    private Context mContext = null;
    private ProgressDialog pdialog = null;
    private SharedPreferences preferences = null;
    private InitCallback mInitCallback = null;

    public AsyncSplashUpdate(Context context, InitCallback initCallBack)
    {
        mContext = context;
        mInitCallback = initCallBack;
        preferences = mContext.getSharedPreferences(ConstVariable.PREF,
                Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        Boolean result = false;
        // A nonzero updateflag means an earlier run finished, so none of the rebuild steps run and
        // the result is true.
        if (preferences != null && preferences.getInt("updateflag", 0) != 0)
        {
            result = true;
        }
        else if (OperateRouter.getOperate(mContext).deleteDatabase(mContext,
                mContext.getString(R.string.root_directory_database_dbname)))
        {
            if (CustomFunction.asyncCreateDatabase(mContext))
            {
                CustomFunction.downloadFile(mContext);
                // params[0] and params[1] are joined with a slash; "data" and "init.xml" give
                // "data/init.xml". execute therefore needs at least two strings.
                result = CustomFunction.getDataFromAssets(mContext,
                        String.format("%s/%s", params[0], params[1]));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (pdialog.isShowing())
        {
            pdialog.dismiss();
        }

        if (result)
        {
            SharedPreferences.Editor editor = null;
            try
            {
                editor = preferences.edit();
                editor.putInt("updateflag", 1);
                // commit writes synchronously, so the flag is stored before initSuccess runs
                // below.
                editor.commit();
            }
            catch (Exception e)
            {
                System.out.println("AsyncSplashUpdate:onPostExecute---->"
                        + e.getMessage());
            }
            finally
            {
                if (editor != null)
                {
                    // clear only stages a removal on this editor and no commit follows, so the
                    // stored flag is kept.
                    editor.clear();
                }
            }
        }
        else
        {
            Toast toast = CustomFunction.CustomToast(mContext, mContext
                    .getString(R.string.server_operate_error),
                    Toast.LENGTH_LONG);
            toast.show();
        }

        // The caller gets no callback on failure, only the toast above.
        if (result)
        {
            mInitCallback.initSuccess();
        }
    }

    @Override
    protected void onPreExecute()
    {
        pdialog = CustomFunction.showLoadingDialog(mContext,
                R.string.msg_initdata);
        pdialog.show();
    }

    public interface InitCallback
    {
        public void initSuccess();
    }
}

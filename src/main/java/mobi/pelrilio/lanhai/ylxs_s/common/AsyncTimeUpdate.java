/*
 * Polls the server with an HTTP POST. When the reply is not a bare integer, it parses the reply
 * into SQL statements and runs them on the local database. The one-argument constructor is for
 * silent use: after a successful update it also downloads litpic and attachment files newer than
 * the stored ids. The three-argument constructor ties the task to a Button. Its onPostExecute
 * hides the Button, or on new data plays a sound, calls insertSms and shows the count of new
 * messages for mMemberId. The flag field carries the outcome from the parse callback to the return
 * value of doInBackground.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.R;

public class AsyncTimeUpdate extends AsyncTask<String, Integer, Integer>
{
    private Context mContext = null;
    private Button mButton = null;
    private String mMemberId = null;
    /**
     * 0 means nothing was applied, 1 means execSQL succeeded. doInBackground returns it right
     * after getData, so it is 1 only if successHandler has already run by then.
     */
    private int flag = 0;

    public AsyncTimeUpdate(Context context)
    {
        mContext = context;
    }

    public AsyncTimeUpdate(Context context, Button button, String memberId)
    {
        mContext = context;
        mButton = button;
        mMemberId = memberId;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        try
        {
            // Any exception in this block, including a missing params[1], is swallowed and flag
            // stays 0.
            String result = new DataAccess(mContext)
                    .HandlerByHttpPostRequest(params[0], params[1]);

            // A reply matching ^-?\d+$, such as "0" or "-1", is treated as a status and nothing is
            // parsed or run; any other text goes to getData.
            if (!CustomFunction.validInput(result, "^-?\\d+$"))
            {
                CustomFunction.getData(mContext, result,
                        new CustomFunction.XmlHandlerCallBack()
                        {
                            @Override
                            public void successHandler(List<String> results)
                            {
                                try
                                {
                                    // A null or empty list leaves flag at 0.
                                    if (results != null && !results.isEmpty())
                                    {
                                        if (CustomFunction.execSQL(mContext,
                                                results))
                                        {
                                            // Only the constructor without a Button downloads
                                            // files here.
                                            if (mButton == null)
                                            {
                                                SharedPreferences preferences = mContext
                                                        .getSharedPreferences(
                                                                ConstVariable.PREF,
                                                                Context.MODE_PRIVATE);
                                                // The thresholds are the int preferences ARCHIVEID
                                                // and ATTACHMENTID, defaulting to 0. With archiveid
                                                // 120, the first query becomes "SELECT litpic FROM
                                                // archives WHERE uptime > 120 AND litpic <> ''".
                                                // These preferences are only read here.
                                                CustomFunction
                                                        .downloadLitpicAndAttach(
                                                                mContext,
                                                                new String[] {
                                                                        String.format(
                                                                                "SELECT litpic FROM archives WHERE uptime > %s AND litpic <> ''",
                                                                                preferences
                                                                                        .getInt(ConstVariable.ARCHIVEID,
                                                                                                0)),
                                                                        String.format(
                                                                                "SELECT fileurl FROM attachment WHERE uptime > %s AND fileurl <> ''",
                                                                                preferences
                                                                                        .getInt(ConstVariable.ATTACHMENTID,
                                                                                                0)) });
                                            }
                                            // This line is reached only after execSQL succeeds
                                            // and, in the silent variant, after the download
                                            // returns without throwing.
                                            flag = 1;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    System.out
                                            .println("AsyncTimeUpdate:doInBackground:successHandler---->"
                                                    + e.getMessage());
                                }
                                finally
                                {
                                    if (results != null && results.size() > 0)
                                    {
                                        // The results list is emptied after use whether or not
                                        // execSQL succeeded, so it must not be kept by anything
                                        // that expects it intact.
                                        results.clear();
                                    }
                                }
                            }
                        });
            }
        }
        catch (Exception e)
        {
        }

        return flag;
    }

    @Override
    protected void onPostExecute(Integer flag)
    {
        // Without a Button the result is ignored.
        if (mButton != null)
        {
            // Only 0 and 1 are ever produced above; any other value would leave the Button
            // unchanged.
            switch (flag)
            {
            case 0:
                mButton.setVisibility(View.GONE);
                break;
            case 1:
                CustomFunction.playNotificationVoice(mContext,
                        R.raw.notificationsound);
                CustomFunction.insertSms(mContext);

                // A count of 3 shows "3" on a visible Button; zero or less hides it.
                int smsNumber = CustomFunction.getNewSmsNumber(mContext,
                        mMemberId);
                if (smsNumber > 0)
                {
                    mButton.setText(String.valueOf(smsNumber));
                    mButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    mButton.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}

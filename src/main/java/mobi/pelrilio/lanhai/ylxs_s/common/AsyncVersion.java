/*
 * Checks the server for a different app version, offers it in a dialog, downloads the APK to
 * external storage and hands it to the package installer. The constructor starts AsyncCheckVersion
 * at once. Its onPostExecute parses the reply with CustomFunction.getVersionData and, when the
 * version differs from the installed one, stores version, apkUrl and saveFileName and shows an
 * optional or a mandatory dialog. Choosing update opens the progress dialog and runs
 * mdownApkRunnable on a new thread. That thread posts DOWN_UPDATE and DOWN_OVER to mHandler, so
 * the progress bar and installation run on the handler's thread. progress, interceptFlag, apkUrl
 * and saveFileName are shared between the download thread, the handler and the dialogs.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import mobi.pelrilio.lanhai.ylxs_s.R;

public class AsyncVersion
{
    private Context context;
    /**
     * When true, no loading dialog is shown during the check. When false, pdialog is created in
     * onPreExecute and dismissed in onPostExecute.
     */
    private boolean isindex;
    private ProgressDialog pdialog = null;
    // 升级配置相关
    private String version;
    /**
     * The value "1" selects the dialog that has no button for postponing.
     */
    private String isneed;
    private String updateintro;
    private String softurl;
    /* 下载保存路径 */
    private String savePath;
    /* 下载安装路径 */
    private String saveFileName;
    /* 进度条与通知UI刷新的handler和msg常量 */
    private ProgressBar mProgress;

    private Dialog downloadDialog;
    private Dialog noticeDialog;
    /**
     * Message codes sent from the download thread to mHandler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;

    /**
     * A percentage written by the download thread and read by mHandler when DOWN_UPDATE arrives.
     */
    private int progress;

    /**
     * Set by the Cancel button on the UI thread. The download loop tests it after each chunk and
     * stops when it is true.
     */
    private boolean interceptFlag;
    private TextView tvDes = null;

    private Thread downLoadThread;

    private String apkUrl = null;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs
     * AsyncVersion, so the object must be created on a thread with a looper, normally the UI
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case DOWN_UPDATE:
                mProgress.setProgress(progress);
                break;
            case DOWN_OVER:
                // DOWN_OVER is sent only after the stream ends, so installApk sees the finished
                // file.
                installApk();
                break;
            default:
                break;
            }
        }
    };

    public AsyncVersion(Context context, boolean isindex)
    {
        apkUrl = null;
        savePath = null;
        saveFileName = null;
        interceptFlag = false;
        tvDes = null;

        this.context = context;
        this.isindex = isindex;
        // initPath must run before the check starts, because the check's callback builds
        // saveFileName from savePath.
        initPath();
        // The query is "apptype=0&appid=" plus str_ncode, appended to server_version_address in
        // doInBackground.
        new AsyncCheckVersion().execute(getValueString());
    }

    private void alert(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void downloadApk()
    {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Returns null on any exception or on a response other than 200. On success the caller must
     * read and close the stream.
     */
    public static InputStream getStreamByUrl(String urlStr)
    {
        InputStream inputStream = null;
        try
        {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                inputStream = urlConn.getInputStream();
            }

        }
        catch (Exception e)
        {

        }
        return inputStream;
    }

    private String getValueString()
    {
        return "apptype=0&appid=" + context.getString(R.string.str_ncode);
    }

    /**
     * 初始化路径
     */
    private void initPath()
    {
        savePath = "/sdcard/" + context.getString(R.string.root) + "/";
    }

    /**
     * Each line gets a trailing space, so "a\nb" becomes "a b ", which the caller trims. A null
     * stream makes the reader throw; getStringByUrl catches that and returns null.
     */
    public static String inputStreamToString(InputStream in)
    {
        InputStreamReader isr = null;
        try
        {
            isr = new InputStreamReader(in, "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder builder = new StringBuilder();
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                builder.append(line + " ");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * 安装APK文件
     */
    private void installApk()
    {
        File apkfile = new File(saveFileName);
        // A missing file is ignored without notice.
        if (!apkfile.exists())
        {
            return;
        }
        // An archive that fails the signature check is deleted rather than offered for
        // installation.
        if (!isSignedLikeInstalled(apkfile))
        {
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(
                Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);

    }

    /**
     * Returns true only if the archive's package name equals this app's and its signature array
     * equals the installed one in order and content. A failed parse, a lookup error or an empty
     * signature list returns false.
     */
    private boolean isSignedLikeInstalled(File apkfile)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(
                    apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * The optional dialog cannot be dismissed with the back key. Update opens the download dialog;
     * the other button only closes it.
     */
    private void showDiaolog(String str, String str2)
    {
        tvDes = new TextView(context);
        tvDes.setText(Html.fromHtml(str2));
        tvDes.setTextColor(Color.BLACK);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("新版本更新内容");
        builder.setMessage("版本名:" + str).setView(tvDes).setCancelable(false)
                .setPositiveButton("立刻更新", new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("以后再说", new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * The mandatory variant has only the update button, so the dialog can be left only by starting
     * the download.
     */
    private void showDiaologIsNeed(String str, String str2)
    {
        tvDes = new TextView(context);
        tvDes.setText(Html.fromHtml(str2));
        tvDes.setTextColor(Color.BLACK);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("新版本更新内容");
        builder.setMessage("版本名:" + str).setView(tvDes).setCancelable(false)
                .setPositiveButton("立刻更新", new OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示下载进度
     */
    private void showDownloadDialog()
    {
        // mProgress must be assigned from the inflated layout before downloadApk starts, because
        // DOWN_UPDATE messages write to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新");
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The thread may write one more chunk before it sees the flag. Cancelling leaves
                // the loop without DOWN_OVER, so the partial file stays on disk and is not
                // installed.
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        downloadDialog.show();
        downloadApk();

    }

    private Runnable mdownApkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            HttpURLConnection connUrl = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try
            {
                // apkUrl comes from the AppDown field of the version reply.
                URL url = new URL(apkUrl);
                connUrl = (HttpURLConnection) url.openConnection();
                connUrl.setRequestMethod("GET");
                // A 6-second connect timeout is set; no read timeout is set.
                connUrl.setConnectTimeout(6000);
                int length = connUrl.getContentLength();
                is = connUrl.getInputStream();
                File file = new File(savePath);
                if (!file.exists())
                {
                    // mkdir creates only the last directory level of savePath.
                    file.mkdir();
                }
                File ApkFile = new File(saveFileName);
                fos = new FileOutputStream(ApkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                do
                {
                    int numread = is.read(buf);
                    count += numread;
                    // With length 2048 and 1024 bytes counted, progress is (1024/2048)*100 = 50.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read of 0 or -1 ends the download and triggers installation; anything
                    // positive is written and the loop continues.
                    if (numread <= 0)
                    {
                        downloadDialog.dismiss();
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                }
                while (!interceptFlag);// 点击取消就停止下载.
            }
            catch (Exception e)
            {
                System.out.println("****DownApk*****" + e.getMessage());
            }
            finally
            {
                // The connection and both streams are closed on every path, including cancellation
                // and errors.
                if (connUrl != null)
                {
                    connUrl.disconnect();
                }
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        System.out.println(e.getMessage());
                    }
                }
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        System.out.println(e.getMessage());
                    }
                }
            }

        }
    };

    /**
     * Returns null when fetching or reading fails.
     */
    public String getStringByUrl(String url)
    {
        String result = null;
        try
        {
            result = inputStreamToString(getStreamByUrl(url));
        }
        catch (Exception e)
        {
        }
        return result;
    }

    private class AsyncCheckVersion extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String result = null;
            try
            {
                String url = context
                        .getString(R.string.server_version_address) + params[0];
                // trim removes the trailing space added by inputStreamToString. A null reply
                // throws here, is caught, and result stays null.
                result = getStringByUrl(url).trim();
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Only the non-index mode created pdialog, so only that mode dismisses it.
            if (!isindex)
            {
                if (pdialog.isShowing())
                {
                    pdialog.dismiss();
                }
            }
            CustomFunction.getVersionData(context, result,
                    new CustomFunction.XmlHandlerCallBackForVersion()
                    {

                        @Override
                        public void successHandler(HashMap<String, String> map)
                        {
                            // An AppID of "-1" shows a no-update toast, and an AppVer equal to
                            // getVersionName shows an already-latest toast. The comparison is
                            // string equality, so any other version string, older or newer, is
                            // offered as an update.
                            if (map.get("AppID").equals("-1"))
                            {
                                alert(context, "没有检测到可更新版本");
                            }
                            else if (map.get("AppVer").equals(
                                    CustomFunction.getVersionName(context)))
                            {
                                alert(context, "当前版本,已经为最新版本");
                            }
                            else
                            {
                                version = map.get("AppVer");
                                isneed = map.get("AppIsNeed");
                                updateintro = map.get("AppUpdateintro");
                                apkUrl = map.get("AppDown");
                                // With savePath "/sdcard/x/", str_ncode "ab" and version "2.1",
                                // the file is "/sdcard/x/ab2.1.apk".
                                saveFileName = savePath
                                        + context.getString(R.string.str_ncode)
                                        + version + ".apk";

                                // An intro of "-1" is shown as empty text.
                                if (updateintro.equals("-1"))
                                {
                                    updateintro = "";
                                }
                                if (isneed.equals("1"))
                                {
                                    showDiaologIsNeed(version, updateintro);
                                }
                                else
                                {
                                    showDiaolog(version, updateintro);
                                }
                            }
                        }
                    });
        }

        @Override
        protected void onPreExecute()
        {
            if (!isindex)
            {
                pdialog = CustomFunction.showLoadingDialog(context);
                pdialog.show();
            }
        }
    }
}

/*
 * Checks whether the server offers a newer app build than the installed one, and downloads and
 * opens an update package. Both static methods make their network call in an AsyncTask's
 * doInBackground through a new ServiceManager, then act on the result in onPostExecute, back on
 * the main thread. updateAvailable reports its result through the OnUpdateCheck callback.
 * downloadUpdate writes the file to external storage and hands it to the system installer, or
 * closes the calling activity's task if the download fails.
 */
package com.torvevia.hiwayservices.Service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torvevia.hiwayservices.Core.TApplication;

import java.io.File;

public class ApplicationUpdater {

    /**
     * Receives the outcome of updateAvailable.
     */
    public interface OnUpdateCheck {
        void updateAvailable();
        void upToDate();
        void onError();
    }

    public static void updateAvailable(final Context context, final OnUpdateCheck onUpdateCheck) {

        try {
            // The installed versionCode is read before the background task starts; a failure here,
            // or in starting the task, reaches the outer catch and reports onError without any
            // network call.
            final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            new AsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    // A null result means the server call threw. Otherwise a server version above
                    // the installed one, e.g. 12 against 11, means an update; an equal or lower
                    // one means up to date.
                    if (o != null) {
                        if (pInfo.versionCode < (int)o) {
                            onUpdateCheck.updateAvailable();
                        } else {
                            onUpdateCheck.upToDate();
                        }
                    } else {
                        onUpdateCheck.onError();
                    }
                    super.onPostExecute(o);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    ServiceManager serviceManager = new ServiceManager(context);
                    try {
                        return serviceManager.getServerVersion();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TApplication.LogError(ex, context);
                        return null;
                    }
                }
            }.execute();
        } catch (Exception ex) {

            onUpdateCheck.onError();
        }
    }

    public static void downloadUpdate(final Activity context) {

        // The same folder plus "app.apk" is used both for the download and for the install intent,
        // so the two must stay in step.
        final String fileLocation = Environment.getExternalStorageDirectory() + "/LR/download/";
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {

                super.onPostExecute(o);
                if ((Boolean) o) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(fileLocation + "app.apk");
                    // The file is shared through a FileProvider whose authority is the package
                    // name plus ".FileProvider", which must match the provider declared for the
                    // app; the read grant lets the installer open the content URI.
                    intent.setDataAndType(FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".FileProvider",file), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {

                    Toast.makeText(context, "Failed to download update.", Toast.LENGTH_LONG).show();
                    // On failure the user is told, and every activity in this task affinity is
                    // finished.
                    context.finishAffinity();
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                ServiceManager serviceManager = new ServiceManager(context);
                try {

                    // Any exception from the download is logged and turned into false, so
                    // onPostExecute only needs the Boolean result.
                    serviceManager.downloadAPK(fileLocation, "app.apk", context);
                    return true;
                } catch (Exception err) {

                    TApplication.LogError(err, context);
                    return false;
                }
            }
        }.execute();

    }
}

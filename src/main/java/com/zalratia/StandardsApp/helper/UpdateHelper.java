/*
 * Downloads a content zip on a background task, unpacks it into one of two alternating directories
 * under the app's files directory, and records the result in the "prefs" SharedPreferences.
 * downloadContent starts DownloadContentZipTask, which saves the absolute content path, the
 * version and the in-use directory name. It then reports success or failure to an
 * UpdateHelperResponseHandler on the main thread. The path getters read the saved path back and
 * return a file's full path only when that file exists. isVersionDiffThanDownloadedVersion
 * compares against the saved version, and deleteUnusedDownloadDir removes whichever of the two
 * directories is not in use, which keeps the next download alternating.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    private static final boolean DEBUG = false;

    public UpdateHelper() {
    }

    /**
     * Runs downloadNewVersion in doInBackground off the main thread, then onPostExecute reports to
     * responseHandler on the main thread; version is kept only so it can be saved with the
     * download.
     */
    private class DownloadContentZipTask extends AsyncTask<String, Void, String> {
        private Context context;
        private UpdateHelperResponseHandler responseHandler;
        private String version;

        public DownloadContentZipTask(Context context, UpdateHelperResponseHandler responseHandler, String version) {
            this.context = context;
            this.responseHandler = responseHandler;
            this.version = version;
        }

        @Override
        protected String doInBackground(String... params) {
            String finalSavedFilePath = null;

            if (params.length > 0) {
                // Only the first URL is used; with none, the result stays null and onFailure is
                // called.
                finalSavedFilePath = downloadNewVersion(params[0]);
            }

            Log.d(TAG, "done with BG task, returning: " + finalSavedFilePath);

            return finalSavedFilePath;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            if (resultPath != null) {
                responseHandler.onSuccess(resultPath);
            } else {
                responseHandler.onFailure();
            }
        }

        /**
         * Returns the content path, or null when any step throws, since the exception is swallowed
         * and finalZipFilePath is assigned only after unzipping.
         */
        private String downloadNewVersion(String fileUrl) {
            String finalZipFilePath = null;

            try {
                URL url = new URL(fileUrl);
                URLConnection conection = url.openConnection();
                conection.connect();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());

                File downloadedFilesDirectory = getFilesPath(context);
                downloadedFilesDirectory.mkdirs();

                // The archive always gets the same name, so a leftover archive is overwritten; it
                // is deleted once unpacked.
                File outputFile = new File(downloadedFilesDirectory, "download.zip");
                OutputStream output = new FileOutputStream(outputFile);

                // Writes only count bytes per read, since the final chunk is usually shorter than
                // 1024; read returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                String zipFilePath = outputFile.getAbsolutePath();
                String downloadDir1Str = downloadedFilesDirectory.getAbsolutePath() + "/downloaded1/";
                String downloadDir2Str = downloadedFilesDirectory.getAbsolutePath() + "/downloaded2/";

                // Picks the directory not holding the current content. Example: the first download
                // uses downloaded1; the next finds it and uses downloaded2; after
                // deleteUnusedDownloadDir removes downloaded1, the third uses downloaded1 again.
                // If downloaded1 is never removed, every later download goes to downloaded2.
                boolean downloadUsingDir1 = true;
                File downloadDir1 = new File(downloadDir1Str);
                if (downloadDir1.exists()) {
                    downloadUsingDir1 = false;
                }

                String targetDir;
                if (downloadUsingDir1) {
                    targetDir = downloadDir1Str;
                } else {
                    targetDir = downloadDir2Str;
                }

                new ZipHelper(zipFilePath, targetDir).unzip();

                // delete the tmp .zip file
                outputFile.delete();

                // the zip will have a folder with our content inside, so we need to append
                // that to our path
                finalZipFilePath = targetDir + "standards_resources" + "/";
                Log.d(TAG, "final path about to be saved!: " + finalZipFilePath);

                // Preferences change only after a successful unzip, so a failed download leaves
                // the previous path, version and in-use name as they were.
                SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CONTENT_DOWNLOADED_PATH_KEY", finalZipFilePath);
                editor.putBoolean("CONTENT_DOWNLOADED_CHANGED_KEY", true);
                editor.putString("CONTENT_DOWNLOADED_VERSION_KEY", this.version);

                // for the IN USE key,
                // BIG NOTE: we're storing only the the first part, like, "downloaded1"
                // NOT "/sdcard/etc/downloaded1"
                // so this value will have to be regenerated later
                if (downloadUsingDir1) {
                    editor.putString("CONTENT_DOWNLOADED_DIR_IN_USE_KEY", "downloaded1");
                } else {
                    editor.putString("CONTENT_DOWNLOADED_DIR_IN_USE_KEY", "downloaded2");
                }
                // commit writes synchronously on this background thread, so the preferences are
                // saved before onPostExecute calls onSuccess.
                editor.commit();
            } catch (Exception e) {
            }


            return finalZipFilePath;
        }
    }

    public interface UpdateHelperResponseHandler {
        public void onSuccess(String filePath);

        public void onFailure();
    }

    private String getContentDir(Context context) {
        // returns the saved path of the downloaded content, something like
        //     ".../downloaded1/standards_resources/"
        // or null if nothing has been downloaded yet
        Log.d(TAG, "welp #2");

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        Log.d(TAG, "welp #3");

        String downloadedContentPath = prefs.getString("CONTENT_DOWNLOADED_PATH_KEY", null);
        return downloadedContentPath;
    }

    /**
     * Appends filename to the saved directory, which ends in "/", e.g.
     * ".../downloaded2/standards_resources/" + "standards.json". Returns the path only if that
     * file exists, and null otherwise, including when nothing has been downloaded or an exception
     * is caught.
     */
    private synchronized String getPathForFilename(Context context, String filename) {
        Log.d(TAG, "welp #1: " + filename);

        try {
            String contentRootDir = getContentDir(context);
            Log.d(TAG, "welp #4: " + contentRootDir);

            if (contentRootDir != null) {
                String filePath = contentRootDir + filename;
                File file = new File(filePath);
                if (file.exists()) {
                    Log.d(TAG, "file exists: " + filePath);
                    return filePath;
                } else {
                    Log.d(TAG, "file does not exist: " + filePath);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get filename path", e);
        }

        return null;
    }

    /**
     * This getter and the ones below each resolve one fixed file name, so they return null until
     * downloaded content holds that file.
     */
    public String getStandardsPath(Context context) {
        String standardsPath = getPathForFilename(context, "standards.json");
        return standardsPath;
    }

    public String getResourcesPath(Context context) {
        String resourcesPath = getPathForFilename(context, "resources.json");
        return resourcesPath;
    }

    public String getObjectiveStylesPath(Context context) {
        String resourcesPath = getPathForFilename(context, "objective_styles.json");
        return resourcesPath;
    }

    public String getRelatedStandardsPath(Context context) {
        String standardsPath = getPathForFilename(context, "related_standards.json");
        return standardsPath;
    }

    public String getCCStandardsPath(Context context) {
        String standardsPath = getPathForFilename(context, "cc_standards.json");
        return standardsPath;
    }

    /**
     * Rebuilds the absolute path of the directory not in use from the stored short name and
     * deletes it. It does nothing before the first download or for any other stored value. Calling
     * it after each successful download keeps downloads alternating.
     */
    public void deleteUnusedDownloadDir(Context context) {
        Log.d(TAG, "deleteUnusedDownloadDir");
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String dirInUse = prefs.getString("CONTENT_DOWNLOADED_DIR_IN_USE_KEY", "");

        if (dirInUse == null || dirInUse.equals("")) {
            // no dir downloaded yet
            return;
        }

        File parentDir = getFilesPath(context);
        if (dirInUse.equals("downloaded1")) {
            String downloadDir2Str = parentDir.getAbsolutePath() + "/downloaded2/";
            File downloadDir2 = new File(downloadDir2Str);

            if (downloadDir2.exists()) {
                // if exists, go ahead and delete
                deleteRecursive(downloadDir2);
            }
        } else if (dirInUse.equals("downloaded2")) {
            String downloadDir1Str = parentDir.getAbsolutePath() + "/downloaded1/";
            File dowloadDir1 = new File(downloadDir1Str);

            if (dowloadDir1.exists()) {
                // if exists, go ahead and delete
                deleteRecursive(dowloadDir1);
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; only the top entry's
     * result is returned.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        return fileOrDirectory.delete();
    }

    /**
     * Checks to see if the version string given us is different than anything we have already downloaded.
     * <p/>
     * - the download task started by UpdateHelper.downloadContent updates the CONTENT_DOWNLOADED_VERSION_KEY pref
     *
     * @param context
     * @param requestedUpdateVersion The version to compare with the downloaded one
     * @return true if the versions differ
     */
    public boolean isVersionDiffThanDownloadedVersion(Context context, String requestedUpdateVersion) {
        // Before any download, the default "" makes every non-empty version differ. For example, a
        // saved "7" with a requested "7" gives false, "8" gives true, and null gives true since
        // equals(null) is false.
        String currentlyDownloadedContentVersion;

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        currentlyDownloadedContentVersion = prefs.getString("CONTENT_DOWNLOADED_VERSION_KEY", "");

        boolean isVersionDiff = true;

        if (currentlyDownloadedContentVersion.equals(requestedUpdateVersion)) {
            isVersionDiff = false;
        }

        return isVersionDiff;
    }

    /**
     * Returns at once; the outcome arrives later through responseHandler. AsyncTask.execute must
     * be called from the main thread.
     */
    public void downloadContent(Context context, String version, String contentUrl, UpdateHelperResponseHandler responseHandler) {
        DownloadContentZipTask downloadContentZipTask = new DownloadContentZipTask(context, responseHandler, version);
        downloadContentZipTask.execute(contentUrl);
    }

    /**
     * Parent of download.zip and both content directories; the download creates it with mkdirs if
     * it is missing.
     */
    private File getFilesPath(Context context) {
        return new File(context.getFilesDir(), "UpdateHelper");
    }
}

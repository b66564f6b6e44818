/*
 * Moves the user's avatar image and text notes between local cache storage and a fixed S3 bucket.
 * Avatars are written as JPEG files in a userAvatars directory under the external cache and
 * uploaded under the "avatars/" prefix. Downloads reuse a local file when one exists. Notes go
 * through a key-value cache named cacheNotes, whose backing file is what gets uploaded or filled
 * by a download. The async methods run on ExecutorHolder's executor and call their callbacks on
 * that worker thread.
 */
package app.util;

import com.me.game.pm_tools.FileUtils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.room.ProfileRepositoryKt;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;

import app.period.sync.AppRepositories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class S3FileSync {
    /**
     * Resolved once, when the class loads, so App.context must already be set by then.
     */
    private static final String avatarDir = App.context.getExternalCacheDir() + File.separator + "userAvatars";

    public static void uploadAvatarAsync(final Bitmap bitmap) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only printed; the caller gets no signal.
                    uploadAvatar(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a blocking network call on the caller's thread and deletes the key exactly as given,
     * without adding any prefix.
     */
    public static void deleteRemote(String name) {
        DeleteObjectRequest request = new DeleteObjectRequest("example-bucket", name);
        S3ClientManager.getInstance().getS3Client(App.context).deleteObject(request);
    }

    private static String defaultAvatarName() {
        // For example, an Android ID of abc gives "avatar-abc.jpg".
        return "avatar-" + AppHelper.getAndroidId(App.context) + ".jpg";
    }

    private static void uploadAvatar(Bitmap bmp) {
        UserProfile p = AppRepositories.INSTANCE.getProfile().getValue();
        String localFileName = p.getIcon();
        // An empty icon or a network URL can't serve as a local file name, so the device-based
        // default is used.
        if (TextUtils.isEmpty(localFileName) || URLUtil.isNetworkUrl(localFileName)) {
            localFileName = defaultAvatarName();
        }
        File avatarLocalFile = new File(getLocalPath(localFileName));
        // The old copy is removed so the freshly compressed bitmap replaces it.
        if (avatarLocalFile.exists()) {
            avatarLocalFile.delete();
        }
        FileOutputStream fos = null;
        try {
            try {
                avatarLocalFile.createNewFile();
                fos = new FileOutputStream(avatarLocalFile);
                // JPEG at quality 100, the highest setting.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // The stream is closed even when writing threw.
            FileUtils.closeQuietly(fos);
        }
        if (avatarLocalFile.exists()) {
            // The profile is pointed at the local name before the transfer starts, so it changes
            // even if the upload later fails.
            ProfileRepositoryKt.updateAvatar(ProfileRepository.INSTANCE, localFileName);
            // For example, "avatar-abc.jpg" becomes "avatars/avatar-abc.jpg".
            String remoteKey = "avatars/" + localFileName;
            TransferUtility transferUtility = S3ClientManager.getInstance().getTransferUtility(App.context);
            // The transfer runs inside TransferUtility after this method returns; progress and
            // errors are only logged.
            transferUtility.upload(remoteKey, avatarLocalFile).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.d("pinkBird::", "AmazonS3Util.doUploadUserAvatar: onProgressChanged:" + bytesCurrent + "/" + bytesTotal);
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e("pinkBird::", "doUploadUserAvatar onError", ex);
                }
            });
        }
    }

    public interface AvatarCallback {
        void onAvatarLoaded(File iconFile);

        void onAvatarFailed();
    }

    public static void downloadAvatarAsync(final String iconUrl, final AvatarCallback callback) {
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadAvatar(iconUrl, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the worker is turned into a failure callback.
                    if (callback != null) {
                        callback.onAvatarFailed();
                    }
                }
            }
        });
    }

    private static void downloadAvatar(String iconUrl, AvatarCallback callback) {
        // For example, "x.jpg" becomes "avatars/x.jpg", while "avatars/x.jpg" is kept as it is.
        final String remoteKey = iconUrl.startsWith("avatars/") ? iconUrl : "avatars/" + iconUrl;
        File localFile = new File(getLocalPath(iconUrl));
        // A local hit returns at once, with no sign-in check or network call.
        if (localFile.exists()) {
            if (callback != null) {
                callback.onAvatarLoaded(localFile);
            }
            return;
        }
        // Sign-in is checked only when the file has to be fetched.
        if (!AWSMobileClient.getInstance().isSignedIn()) {
            callback.onAvatarFailed();
            Log.w("pinkBird::", "AmazonS3Util AWSMobileClient is not signed in, ignore doDownloadUserAvatar.");
            return;
        }
        GetObjectRequest getObjectRequest = new GetObjectRequest("example-bucket", remoteKey);
        // getObject writes the object into localFile synchronously, blocking this worker thread.
        S3ClientManager.getInstance().getS3Client(App.context).getObject(getObjectRequest, localFile);
        if (callback != null) {
            // Success is judged only by whether the file now exists.
            if (localFile.exists()) {
                callback.onAvatarLoaded(localFile);
            } else {
                callback.onAvatarFailed();
            }
        }
    }

    private static String noteFileName(long timestamp) {
        String username = AppPrefs.getUserName();
        String deviceName = TextUtils.isEmpty(username) ? AppHelper.getAndroidId(App.context) : username;
        // For example, user "u1" and timestamp 42 give "note-u1-42.txt"; without a user name, the
        // Android ID is used instead.
        return "note-" + deviceName + "-" + timestamp + ".txt";
    }

    public static String remoteNoteKey(long timestamp) {
        return "notes/" + noteFileName(timestamp);
    }

    public static boolean uploadNote(String key, String content) {
        // Runs on the caller's thread: the cache write happens now, and the transfer is only
        // queued.
        return uploadNoteFile(key, content);
    }

    public interface NoteCallback {
        void onNoteLoaded(String content);

        void onNoteFailed();
    }

    public static void downloadNoteAsync(final String key, final NoteCallback callback) {
        // Any exception in the worker is turned into a failure callback.
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadNote(key, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onNoteFailed();
                    }
                }
            }
        });
    }

    public static String getLocalPath(String keyOrUrl) {
        File dir = new File(avatarDir);
        if (!dir.exists()) {
            // The directory is created on first use, so callers get a path whose parent exists.
            dir.mkdirs();
        }
        // Network URLs are hashed with MD5 into a flat file name; other keys are used unchanged
        // and may contain subdirectories.
        String name = URLUtil.isNetworkUrl(keyOrUrl) ? Md5Util.md5(keyOrUrl) : keyOrUrl;
        return avatarDir + File.separator + name;
    }

    private static void downloadNote(String key, NoteCallback callback) {
        // Uses the same named cache as uploadNoteFile, so a note uploaded from this device is
        // served locally.
        KeyValueCache cache = KeyValueCache.getCache("cacheNotes");
        String result = cache.get(key);
        // Empty results and the single-space marker both count as misses.
        if (!TextUtils.isEmpty(result) && !" ".equals(result)) {
            if (callback != null) {
                callback.onNoteLoaded(result);
            }
            return;
        }
        if (!AWSMobileClient.getInstance().isSignedIn()) {
            callback.onNoteFailed();
            Log.w("pinkBird::", "AmazonS3Util AWSMobileClient is not signed in, ignore doDownloadUserNote.");
            return;
        }
        // Stores a single space as a marker; the check above treats it as a miss, so a second
        // request during or after a failed fetch fetches again.
        cache.put(key, " ");
        // Keys that carry the local notes prefix are mapped to the "notes/" prefix; other keys
        // pass through unchanged.
        final String remoteKey = key.replace("PinkBirdNotes/android/", "notes/");
        GetObjectRequest getObjectRequest = new GetObjectRequest("example-bucket", remoteKey);
        // The download target is the cache's own backing file, so reading the cache afterwards
        // returns the fetched text.
        File localFile = cache.getFile(key);
        S3ClientManager.getInstance().getS3Client(App.context).getObject(getObjectRequest, localFile);
        if (callback != null) {
            if (localFile.exists()) {
                // The content is read back through the cache rather than from the file directly.
                callback.onNoteLoaded(cache.get(key));
            } else {
                callback.onNoteFailed();
            }
        }
    }

    private static boolean uploadNoteFile(String key, String content) {
        // The content is cached first, then the cache's backing file for the key is what gets
        // uploaded.
        KeyValueCache.getCache("cacheNotes").put(key, content);
        File note = KeyValueCache.getCache("cacheNotes").getFile(key);
        // With no backing file, no upload is attempted.
        if (note != null) {
            final String remoteKey = key.replace("PinkBirdNotes/android/", "notes/");
            TransferUtility transferUtility = S3ClientManager.getInstance().getTransferUtility(App.context);
            transferUtility.upload(remoteKey, note).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.d("pinkBird::", "AmazonS3Util.doUploadUserNote: onProgressChanged:" + bytesCurrent + "/" + bytesTotal);
                }

                @Override
                public void onError(int id, Exception ex) {
                }
            });
        }
        // Returns true on every path; the transfer's outcome never reaches the caller.
        return true;
    }
}

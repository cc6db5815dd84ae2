/*
 * Maps an attachment file name to a path in the external-storage youni attachment folders,
 * choosing the folder by file extension. parseMessage tries the image rule first and then the
 * audio rule. It returns null when neither extension matches.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

import android.os.Environment;

import java.io.File;

public class YouNiMessageUtils {

    /**
     * Built once when the class loads, from the external storage directory at that moment.
     */
    public static final String SDCARD_ATTACHMENT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "youni" + File.separator + ".attachment";
    public static final String SDCARD_THUMBNAIL_STORAGE_PATH = SDCARD_ATTACHMENT_PATH + File.separator + "thumbnail"
            + File.separator;
    public static final String SDCARD_IMAGE_STORAGE_PATH = SDCARD_ATTACHMENT_PATH + File.separator + "thumbnail"
            + File.separator;
    public static final String SDCARD_AUDIO_STORAGE_PATH = SDCARD_ATTACHMENT_PATH + File.separator + "audio"
            + File.separator;

    public static String parseMessage(String subject) {

        String pathName = null;

        // Example: "a.jpg" gives SDCARD_IMAGE_STORAGE_PATH + "a.jpg", "b.amr" gives the audio
        // folder plus "b.amr", and "c.txt" gives null.
        pathName = parseImageMessage(subject);
        if (pathName == null) {
            pathName = parseAudioMessage(subject);
        }

        return pathName;
    }

    public static String parseImageMessage(String subject) {
        String filePath = null;

        if (isImage(subject)) {
            filePath = SDCARD_IMAGE_STORAGE_PATH + subject;
        }

        return filePath;
    }

    public static String parseAudioMessage(String subject) {
        String filePath = null;

        if (isAudio(subject)) {
            filePath = SDCARD_AUDIO_STORAGE_PATH + subject;
        }

        return filePath;
    }

    public static boolean isAudio(String filename) {
        // The suffix test is case-sensitive, so "B.AMR" does not match. A null name throws
        // NullPointerException here and in isImage.
        return filename.endsWith(".amr");
    }

    public static boolean isImage(String filename) {
        return filename.endsWith(".jpg");
    }
}

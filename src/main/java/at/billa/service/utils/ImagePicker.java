/*
 * Lets the user pick an image from the gallery or take one with the camera, then turns the result
 * into a downscaled, rotated Bitmap. getPickImageIntent builds a chooser whose camera targets
 * write into one fixed temp file in the external cache. getImageFromResult treats a result without
 * a data URI as a camera shot and reads that same file back. Decoding tries coarse sample sizes
 * first. Rotation comes from EXIF for camera shots and from the MediaStore orientation column for
 * gallery picks.
 */
package at.billa.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import bg.billa.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.droidparts.util.L;

public class ImagePicker {

    /**
     * Returns null when no installed app resolves either intent.
     */
    public static Intent getPickImageIntent(Context context) {

        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<Intent>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The output URI comes from the app's FileProvider, whose authority is the package name
        // plus ".fileprovider". The read/write grants let the camera app write the photo into the
        // temp file.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", getTempFile(context)));
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // One copy of each intent is added per resolving app, each pinned to that app's package,
        // with gallery apps first and camera apps last.
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            // The last entry becomes the chooser's main intent and is removed from the list so it
            // is not offered twice; this is a camera target whenever one exists. The rest go in as
            // initial intents. Example: two gallery apps and one camera app give a chooser built
            // on the camera intent plus two extra entries.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    context.getString(R.string.pick_image_intent_text));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Mutates and returns the same list it was given.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
        }

        return list;
    }

    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {

        final File tempFile = getTempFile(context);
        Bitmap bm = null;

        // Any result code other than RESULT_OK yields null.
        if (resultCode == Activity.RESULT_OK && tempFile != null) {
            // A missing intent, a missing data URI or an empty URI string is taken to mean a
            // camera shot. The capture intent was given EXTRA_OUTPUT, so the photo is in the temp
            // file rather than in the result.
            boolean isCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null || TextUtils.isEmpty(imageReturnedIntent.getData().toString()));
            Uri selectedImageUri;
            if (isCamera) {     /* CAMERA */
                selectedImageUri = Uri.fromFile(tempFile);
            } else {            /* ALBUM */
                selectedImageUri = imageReturnedIntent.getData();
            }

            bm = getImageResized(context, selectedImageUri);
            // Rotation is applied after decoding, so it works on the already downscaled bitmap. An
            // angle of 0 returns the decoded bitmap unchanged.
            int rotation = getRotation(context, selectedImageUri, isCamera);
            bm = rotate(bm, rotation);
        }

        return bm;
    }

    public static Bitmap resize(Bitmap bm, int maxWidth, int maxHeight) {
        // A null bitmap or a non-positive bound returns the input unchanged.
        if (bm == null || maxHeight <= 0 || maxWidth <= 0) return bm;
        float ratio = (float) bm.getWidth() / bm.getHeight();
        int width, height;
        // When maxWidth/maxHeight exceeds 1, the height is fixed to maxHeight; otherwise the width
        // is fixed to maxWidth. The other side follows the bitmap's aspect ratio. Example: a
        // 400x800 bitmap (ratio 0.5) with bounds 800x600 takes the first branch and becomes
        // 300x600.
        if ((float) maxWidth / maxHeight > 1) {     // landscape
            width = (int) (maxHeight * ratio);
            height = maxHeight;
        } else {                                    // portrait
            width = maxWidth;
            height = (int) (maxWidth / ratio);
        }
        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }

    /**
     * Always resolves to the same path, tempImage in the external cache dir, so each photo
     * overwrites the previous one. Only directories are created here, not the file itself.
     */
    private static File getTempFile(Context context) {

        File externalFile = new File(context.getExternalCacheDir(), "tempImage");

        // check directory for storing photo
        final File parent = externalFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        } else {
            externalFile.mkdirs();
        }

        return externalFile;
    }

    /**
     * Larger inSampleSize values decode a smaller bitmap. Returns null if the URI cannot be opened
     * or decoded. Once opened, the descriptor is closed in every case.
     */
    private static Bitmap decodeBitmap(Context con, Uri selectedImage, int inSampleSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        AssetFileDescriptor f = null;
        Bitmap bm = null;

        try {
            f = con.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
            if (f != null) {
                bm = BitmapFactory.decodeFileDescriptor(f.getFileDescriptor(), null, options);
            }
        } catch (FileNotFoundException e) {
            L.e(e);
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }

        return bm;
    }

    /**
     * decodes with decreasing sample sizes until the image is at least 400px wide or the smallest sample size is reached
     */
    private static Bitmap getImageResized(Context con, Uri selectedImage) {

        int[] sampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        Bitmap bm;
        do {
            bm = decodeBitmap(con, selectedImage, sampleSizes[i]);
            i++;
        } while (bm != null && bm.getWidth() < 400 && i < sampleSizes.length);

        return bm;
    }

    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        return isCamera ? getRotationFromCamera(context, imageUri) : getRotationFromGallery(context, imageUri);
    }

    private static int getRotationFromCamera(Context context, Uri imageFile) {

        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageFile, null);
            // ExifInterface is given a filesystem path. This works because camera URIs are built
            // with Uri.fromFile.
            ExifInterface exif = new ExifInterface(imageFile.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Any other orientation value gives 0, including flips and a missing tag (which
            // defaults to NORMAL). An exception while reading also gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    public static int getRotationFromGallery(Context context, Uri imageUri) {

        int rotate = 0;

        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = null;

        try {
            // Reads the MediaStore orientation column in degrees. A null or empty cursor, or one
            // without that column, gives 0, and the cursor is always closed.
            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);

            if (cursor == null) {
                return rotate;
            }

            cursor.moveToFirst();

            int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
            if (orientationColumnIndex >= 0 && !cursor.isAfterLast()) {
                rotate = cursor.getInt(orientationColumnIndex);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return rotate;
    }

    private static Bitmap rotate(Bitmap in, int angle) {

        Matrix mat = new Matrix();
        mat.postRotate(angle);

        // An angle of 0 or a missing bitmap returns the same instance. Any other angle builds a new
        // filtered bitmap.
        if (angle != 0 && in != null) {
            return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
        }

        return in;
    }
}

/*
 * Lets a question be answered by recording a short video with the device camera app and playing it
 * back later, building on MultimediaQtn's media handling. record launches the capture activity,
 * and onResult moves the returned file to this question's media file. viewRecording hands that
 * file to any installed player.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;

import java.io.File;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Util;

public class VideoQtn extends MultimediaQtn implements QnrActivity.ActivityResultListener, QnrActivity.PermissionRequestListener {

    public VideoQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void onAddAnswerGui() {
        // Sets a default media file extension until a recording reports its real one. Gallery
        // picking is hidden, and selectFromGallery does nothing.
        updateUri("3gp");
        selectButn.setVisibility(View.GONE);
        recordButn.setText(MLHelper.get("record"));
        viewButn.setText(MLHelper.get("play"));
    }

    @Override
    protected String getQtnTag() {
        return "video";
    }

    @Override
    protected void record() {
        String intentType = MediaStore.ACTION_VIDEO_CAPTURE;
        if (Util.isIntentAvailable(qnrAct, intentType, true)) {
            Intent it = new Intent(intentType);
            // Quality 0 requests low quality, and the recording is limited to 60 seconds.
            it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            it.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);

            qnrAct.startActivityForResult(it, VIDEO_REQUEST_CODE);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and results for other request codes are ignored.
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // move the recorded file to this question's media location
            Uri galleryUri = data.getData();
            String srcFile = getRealPathFromURI(galleryUri);
            File f = new File(srcFile);
            // The media file takes the recording's own extension, so an mp4 recording keeps the
            // mp4 extension instead of the default 3gp.
            String ext = Util.getFileExtension(srcFile);
            updateUri(ext);
            // Moves the file rather than copying it, so the recording leaves the gallery location.
            // A recording that cannot be moved (as across volumes) is not taken.
            if (!f.renameTo(mediaFile))
                return;
            loadImage();
            onChange();
        }
    }

    @Override
    protected void selectFromGallery() {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    protected void loadImage() {
        if (mediaFileExists()) {
            // Shows a fixed video icon rather than a frame from the recording.
            imageView.setImageResource(R.drawable.video);
        }
    }

    @Override
    protected void viewRecording() {
        if (Util.isIntentAvailable(qnrAct, Intent.ACTION_VIEW, true)) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // Any installed app that handles video MIME types may play the file.
            it.setDataAndType(uri, "video/*");
            qnrAct.startActivity(it);
        }
    }
}

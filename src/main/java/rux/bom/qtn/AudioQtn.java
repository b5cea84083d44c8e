package rux.bom.qtn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.io.File;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Util;

public class AudioQtn extends MultimediaQtn implements QnrActivity.ActivityResultListener,
		ActivityCompat.OnRequestPermissionsResultCallback
{
	/**
	 * Used both as the permission request code and as the startActivityForResult request code, so
	 * onRequestPermissionsResult and onResult each match on this one value.
	 */
	private final int RECORD_AUDIO_PERMISSION = 1;
	public AudioQtn(QtnData data) {
		super(data);

	}

	@Override
	protected void onAddAnswerGui() {
		// Sets a default extension before any recording exists; onResult later calls updateUri
		// again with the recorder's own extension.
		updateUri("3gpp");
		selectButn.setVisibility(View.GONE);
		recordButn.setText(MLHelper.get("record"));
		viewButn.setText(MLHelper.get("play"));
	}

	@Override
	protected String getQtnTag() {
		return "audio";
	}
	@Override
	protected void selectFromGallery() {}


	@Override
	protected void record() {
		// When permission is missing, only the request is made; a later grant calls record()
		// again, which launches the recorder.
		if (ActivityCompat.checkSelfPermission(qnrAct,
				android.Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(qnrAct,
					new String[]{android.Manifest.permission.RECORD_AUDIO},
					RECORD_AUDIO_PERMISSION);
			return;
		}
		String action = MediaStore.Audio.Media.RECORD_SOUND_ACTION;
		// When no activity handles the recorder action, nothing is launched and the tap has no
		// effect.
		if (Util.isIntentAvailable(qnrAct, action, true)) {
			Intent intent = new Intent(action);
			qnrAct.startActivityForResult(intent, RECORD_AUDIO_PERMISSION);
		}		
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent  intent) {
		if (requestCode == RECORD_AUDIO_PERMISSION) {
			if (resultCode == Activity.RESULT_OK) {
				String sourcePath = getRealPathFromURI(intent.getData());
				File sourceFile = new File(sourcePath);
				// updateUri runs with the recorded file's extension before renameTo, so the move
				// targets mediaFile only after updateUri has run with that extension.
				String ext = Util.getFileExtension(sourcePath);
				updateUri(ext);
				// A recording that cannot be moved (as across volumes) is not taken.
				if (!sourceFile.renameTo(mediaFile))
					return;
				// loadImage and onChange run only after a successful move, so a failed move leaves
				// the question unchanged.
				loadImage();
				onChange();
			}
		}
	}

	@Override
	protected void loadImage() {		
		if (mediaFileExists()) {
			// Audio has no thumbnail, so the image view shows the audio drawable whenever a media
			// file exists.
			imageView.setImageResource(R.drawable.audio);
		}
	}
	@Override
	protected void viewRecording() {
		String action = Intent.ACTION_VIEW;
		if (Util.isIntentAvailable(qnrAct, action, true)) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(uri, "audio/*");
			qnrAct.startActivity(it);
		}		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case RECORD_AUDIO_PERMISSION: {
				// An empty grantResults, as when the request is interrupted, counts as a refusal,
				// and record() is not retried.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					record();

				}
				break;
				}

			}
		}
}

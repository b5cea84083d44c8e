/*
 * Implements a photo question: the user either takes a picture with the camera app or picks one
 * from the gallery, and the result ends up as a JPEG in the question's media file. Each button
 * first checks runtime permissions. If any are missing, it requests them, and
 * onRequestPermissionsResult re-runs the same action once the first permission is granted. The
 * camera writes straight to uri, while a gallery pick is first copied into the media file by
 * prepareImage. onResult then shrinks that file in place, shows it and calls onChange so the
 * shared buttons and answered state refresh.
 */
package rux.bom.qtn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import rux.app.QnrActivity;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.misc.Util;

public class ImageQtn extends MultimediaQtn implements QnrActivity.ActivityResultListener, QnrActivity.PermissionRequestListener
{
	/**
	 * Permission request codes, matched again in onRequestPermissionsResult; they travel on a
	 * different callback from the activity-result codes in MultimediaQtn.
	 */
	private final int CAMERA_AND_FOLDER_PERMISSION	= 1;
	private final int FOLDER_PERMISSION				= 2;

	public ImageQtn(QtnData data)
	{
		super(data);
	}

	@Override
	protected void onAddAnswerGui()
	{
		// Sets mediaFile and uri to a .JPEG file for this question before either flow can run,
		// since both write to that location and maintainButns reads it straight after.
		updateUri("JPEG");
		selectButn.setText(MLHelper.get("gallery"));
		recordButn.setText(MLHelper.get("takePhoto"));
		viewButn.setText(MLHelper.get("view"));
		// The view button stays hidden for photos; the touch handler on the image calls
		// viewRecording, and that depends only on the button being enabled, not visible.
		viewButn.setVisibility(View.GONE);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	protected String getQtnTag() { return "image"; }

	@Override
	protected void record()
	{
		String cmd = MediaStore.ACTION_IMAGE_CAPTURE;

		ArrayList<String> permissionList = new ArrayList<String>();

		// Only CAMERA is checked here, so the capture path never asks for storage access.
		int hasCameraPermission = ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.CAMERA);

		if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
			permissionList.add(Manifest.permission.CAMERA);

		if (permissionList.size() > 0)
			ActivityCompat.requestPermissions(qnrAct, permissionList.toArray(new String[permissionList.size()]), CAMERA_AND_FOLDER_PERMISSION);
		else
		{
			if(Util.isIntentAvailable(qnrAct, cmd, true))
			{
				Intent i = new Intent(cmd);
				// The camera app writes the full picture to uri itself, so onResult works from
				// mediaFile and not from anything in the returned intent.
				i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				qnrAct.startActivityForResult(i, IMAGE_REQUEST_CODE);
			}
		}
	}

	@Override
	protected void selectFromGallery()
	{

		ArrayList<String> permissionList = new ArrayList<String>();
		int hasStoragePermissionRead  = ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.READ_EXTERNAL_STORAGE);
		int hasStoragePermissionWrite = ActivityCompat.checkSelfPermission(qnrAct, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Storage permissions are requested only when neither read nor write is granted; with
		// either one held, the picker opens directly.
		if (hasStoragePermissionRead != PackageManager.PERMISSION_GRANTED && hasStoragePermissionWrite != PackageManager.PERMISSION_GRANTED)
		{
			permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (permissionList.size() > 0)
			ActivityCompat.requestPermissions(qnrAct, permissionList.toArray(new String[permissionList.size()]), FOLDER_PERMISSION);
		else
		{
			Intent i = new Intent(Intent.ACTION_PICK, uri);
			i.setType("image/*");
			Intent chooser = Intent.createChooser(i, MLHelper.get("choosePhoto"));
			qnrAct.startActivityForResult(chooser, IMAGE_SELECT_CODE);
		}
	}

	/**
	 * Deletes a directory tree depth first and then path itself, returning the result of that
	 * final delete; the results of deleting the children are ignored. A null listing ends the
	 * method with true before path.delete() is reached.
	 */
	public static boolean deleteDirectory(File path)
	{
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful camera or gallery results are handled; a cancelled result leaves the
		// media file and the answer as they were.
		if((requestCode == IMAGE_REQUEST_CODE || requestCode == IMAGE_SELECT_CODE) && resultCode == Activity.RESULT_OK)
		{
			if(requestCode == IMAGE_SELECT_CODE)
				prepareImage(data);	// Copy the image selected

			scaleImage(data);	// Resize it
			loadImage();
			onChange();
		}
	}
	
	

	/**
	 * Copies a gallery pick into mediaFile. It first asks the content resolver for the DATA column
	 * and, if a filesystem path comes back, copies that file. If no path comes back, it streams
	 * the content through getImage instead. Any exception is shown through Util.info and sent with
	 * the device user id through Global.sendFAScreenAsEvent, followed by a second event with the
	 * intent's data when the intent is present.
	 */
	protected void prepareImage(Intent data)
	{
		String	filePath	= null;
		String	copyPath	= mediaFile.getPath();

		try
		{
			updateUri("JPEG");	// Change the file extension to .JPEG
			
			Uri 	selectedImage 	= data.getData();
			Cursor cursor = qnrAct.getContentResolver().query(selectedImage, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA},
					null, null, null);
			if (cursor != null) 
			{
				if (cursor.moveToFirst())
					filePath= cursor.getString(0);
				cursor.close();
			}

			if(filePath != null)
				Util.copyFile(new File(filePath), new File(copyPath));
			else
			{
				getImage(data.getData());				
			}
		}
		catch(Exception ex)
		{
			Util.info(qnrAct, "There's an issue retrieving the image selected", filePath, 0);
			String userId = String.valueOf(DeviceUserObject.getId(Global.deviceUser));
			Global.sendFAScreenAsEvent(qnrAct, "ImageQtnError", "ImageQtnError.prepareImageError", ex.toString() + ex.getMessage(), userId);
			if (data != null) {
				Global.sendFAScreenAsEvent(qnrAct, "ImageQtnError", "ImageQtnError.prepareImageError", "data: " + data + " " + data.getDataString(), userId);
			}
		}
	}
	
	/**
	 * Fallback copy: opens the URI through the content resolver, or as a URL stream when the
	 * resolver gives null, and writes it into mediaFile. Try-with-resources closes both streams. A
	 * failure is only sent as an event, so mediaFile may be left partial or unchanged.
	 */
	private void getImage(Uri selectedImage) {
	    File f = mediaFile;
	    try {
	    	InputStream inputStream = qnrAct.getContentResolver().openInputStream(selectedImage);
	        if (inputStream == null)
	            inputStream = new URL(selectedImage.toString()).openStream();
	        try (InputStream in = inputStream; OutputStream outputStream=new FileOutputStream(f)) {
	            copyFile(in, outputStream);
	        }
	    } catch (Exception e) {
		    String userId = String.valueOf(DeviceUserObject.getId(Global.deviceUser));
		    Global.sendFAScreenAsEvent(qnrAct, "ImageQtnError", "ImageQtnError.getImageError", e.toString(), userId);
		}
	}

	protected void scaleImage(Intent data)
	{
		// The question's format holds the diagonal size passed to Util.scaleImage, defaulting to
		// 900 when null or empty; for example, "600" gives 600. A non-numeric format throws from
		// parseInt, which sits outside the try.
		int 	scaleToDiagSize;
		String 	format = getData().getFormat();

		if(format == null || format.length() == 0)
			scaleToDiagSize = 900;
		else
			scaleToDiagSize = Integer.parseInt(format);

		String origPath	= mediaFile.getPath();
		String scaledPath	= Util.pathConc(Util.getFileDir(origPath), "tmp" + ".JPEG");

		try
		{
			Util.scaleImage(origPath, scaledPath, scaleToDiagSize);

			// The orientation tag read from the original is written onto the scaled copy so that
			// it keeps the same rotation information.
			String	exifOrientation = new ExifInterface(origPath).getAttribute(ExifInterface.TAG_ORIENTATION);

			if(exifOrientation != null)
			{
                ExifInterface newExif = new ExifInterface(scaledPath);
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
                newExif.saveAttributes();
			}

			File	origFile = new File(origPath);

			// The original is deleted first so that tmp.JPEG can be renamed onto its path. Both
			// return values are ignored.
			origFile.delete();
			File scaledFile = new File(scaledPath);
			scaledFile.renameTo(origFile);
		}
		catch(Exception ex)
		{
			Util.info(qnrAct, ex.getMessage(), origPath, 0);
		}
	}

	@Override
	protected void loadImage()
	{
		if (mediaFileExists())
			imageView.setImageURI(uri);
	}

	@Override
	protected void viewRecording()
	{
		if(Util.isIntentAvailable(qnrAct, Intent.ACTION_VIEW, true))
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(uri, "image/*");
			qnrAct.startActivity(it);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; closing the streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1) {
	      out.write(buffer, 0, read);
	    }
	}


	@Override
	public boolean canOk()
	{
		// OK is possible only after a change and while a file is on disk.
		return modified && mediaFileExists();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only grantResults[0] is checked, so for the storage pair the read permission decides
		// whether the picker reopens.
		switch (requestCode) {
			case CAMERA_AND_FOLDER_PERMISSION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					record() ;
				}
				return;
			}
			case FOLDER_PERMISSION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					selectFromGallery();
				}
				return;
			}
		}
	}
}

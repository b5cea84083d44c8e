/*
 * Shared base for media questions. It builds a row of record, gallery, view and remove buttons, a
 * byte-count label and an image frame, and keeps their enabled state in step with whether the
 * question's media file exists on disk. Subclasses supply the actions and set mediaFile and uri
 * through updateUri in onAddAnswerGui. The record and gallery clicks register this object as the
 * activity-result listener before acting, so results reach the question that started them. bind
 * downloads a server copy when needed, save Base64-encodes the file into the answer, and
 * deleteRecording removes the file locally and on the server.
 */
package rux.bom.qtn;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.kobjects.base64.Base64;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public abstract class MultimediaQtn extends QtnGui implements QnrActivity.ActivityResultListener, QnrActivity.PermissionRequestListener
{
	/**
	 * Request codes for startActivityForResult, compared again in the subclasses' onResult.
	 */
	public static final int	AUDIO_REQUEST_CODE	= 1;
	public static final int	IMAGE_REQUEST_CODE	= 2;
	public static final int	VIDEO_REQUEST_CODE	= 3;
	public static final int	IMAGE_SELECT_CODE	= 5;
	public static final int	QR_SCAN_REQUEST_CODE = 4;
	public static final int CAMERA_REQUEST		= 1888;

	Uri				uri;
	File			mediaFile;	// the file behind uri, whose path is a provider path from Lollipop on
	LinearLayout imageLayout;
	LinearLayout	butnLayout;
	ImageView		imageView;
	TextView		textView;
	Button			recordButn;
	Button			selectButn;
	Button			viewButn;
	Button			deleteButn;

	public MultimediaQtn(QtnData answer)
	{
		super(answer);
	}

	@Override
	protected void addAnswerGui(LinearLayout layout)
	{
		// Widgets are built only on the first call. Later calls detach the existing button row
		// from its old parent so that it can be added to the new layout.
		if(!created)
		{
			butnLayout = new LinearLayout(qnrAct);
			butnLayout.setOrientation(LinearLayout.HORIZONTAL);
			butnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			// The activity reports permission results to this question, which passes them on to
			// the subclass override.
			qnrAct.setOnRequestPermissionsResultCallback(this);

			if(recordButn == null)
			{
				recordButn = new Button(layout.getContext());
				recordButn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						qnrAct.setActivityResultListener(MultimediaQtn.this);
						record();
					}
				});
			}
			butnLayout.addView(recordButn);

			if(selectButn == null)
			{
				selectButn = new Button(layout.getContext());
				selectButn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						qnrAct.setActivityResultListener(MultimediaQtn.this);
						selectFromGallery();
					}
				});
			}
			butnLayout.addView(selectButn);

			if (viewButn == null)
			{
				viewButn = new Button(layout.getContext());
				viewButn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						viewRecording();
					}
				});
			}
			butnLayout.addView(viewButn);

			if(deleteButn == null)
			{
				deleteButn = new Button(layout.getContext());
				deleteButn.setText(MLHelper.get("remove"));
				deleteButn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						deleteRecording();
					}
				});
			}
			butnLayout.addView(deleteButn);

			// While viewing is possible, a press shows a progress drawable as feedback, and
			// release opens the viewer and resets the background to black. A cancel resets it
			// without viewing; every other case falls through to the default handling.
			imageView = new AppCompatImageView(qnrAct) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (viewButn.isEnabled())
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							this.setBackgroundResource(android.R.drawable.progress_indeterminate_horizontal);
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_UP)
						{
							viewRecording();
							this.setBackgroundColor(Color.BLACK);
							return true;
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							this.setBackgroundColor(Color.BLACK);
						}
					}

					return super.onTouchEvent(event);
				}
			};


			textView = new TextView(qnrAct);
			textView.setGravity(Gravity.CENTER);

			imageLayout = new LinearLayout(qnrAct);
			imageLayout.setOrientation(LinearLayout.VERTICAL);
			imageLayout.setGravity(Gravity.CENTER);
			// The frame is IMAGEQTN_DIMEN dp square, converted to pixels with the screen density;
			// for example, 200 dp at density 2.0 gives 400 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layout.getResources().getInteger(R.integer.IMAGEQTN_DIMEN), layout.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, layout.getResources().getInteger(R.integer.IMAGEQTN_DIMEN), layout.getResources().getDisplayMetrics()));
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			imageLayout.addView(imageView, layoutParams);

			created	= true;
			// For client "78" the record, gallery and remove buttons get a custom background, text
			// colour, margins and padding; the view button keeps its default style.
			if (Global.ACTIVE_CLIENT.equals("78"))
			{
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(10,0,10,0);


				recordButn.setBackgroundResource(R.drawable.survey_button);
				recordButn.setTextColor(Color.parseColor("#B20E10"));
				recordButn.setLayoutParams(layoutParams1);

				recordButn.setPadding(10,0,10,0);

				selectButn.setBackgroundResource(R.drawable.survey_button);
				selectButn.setTextColor(Color.parseColor("#B20E10"));
				selectButn.setLayoutParams(layoutParams1);
				selectButn.setPadding(10, 0, 10, 0);

				deleteButn.setBackgroundResource(R.drawable.survey_button);
				deleteButn.setTextColor(Color.parseColor("#B20E10"));
				deleteButn.setLayoutParams(layoutParams1);
				deleteButn.setPadding(10,0,10,0);

			}
		}
		else
		{
			removeParentViews(butnLayout);
		}

		layout.addView(butnLayout);
		layout.addView(textView);

		// imageLayout goes into a fixed 600 by 600 pixel box, separate from the density-scaled
		// size of the image inside it.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(600, 600);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.addView(imageLayout, layoutParams);

		// onAddAnswerGui must run first because subclasses such as ImageQtn set mediaFile there,
		// and maintainButns dereferences it through mediaFileExists.
		onAddAnswerGui();
		maintainButns();
		maintainTextViews();
	}

	protected abstract void loadImage();

	protected abstract void record();

	protected abstract void viewRecording();

	protected abstract void selectFromGallery();

	protected abstract String getQtnTag();

	protected abstract void onAddAnswerGui();

	/**
	 * The attachment id is read from the stored answer before that answer is cleared, so this
	 * order must stay. The placeholder is ic_gallery when ACTIVE_CLIENT is empty and
	 * placeholder180 otherwise.
	 */
	protected void deleteRecording()
	{
		mediaFile.delete();
		WSHelper.deleteQtnAttachment(qnrAct, getAnswerIdPart());
		data.setAnswer("string", null);
		imageView.setImageResource(Global.ACTIVE_CLIENT.equals("") ? R.drawable.ic_gallery : R.drawable.placeholder180);
		setAnswered(mediaFileExists());
		onChange();
	}

	protected boolean mediaFileExists()
	{
		Log.d("mediaFileExists",mediaFile.getPath()+String.valueOf(mediaFile.exists()));
		// The Log call above reads mediaFile before this null check, so a null one throws there first.
		return (mediaFile != null && mediaFile.exists());
	}

	/**
	 * Record and gallery are enabled only while no file exists, and view and remove only while one
	 * does, so a file must be removed before it can be replaced. The label reads, for example,
	 * "52340 bytes". super.onChange() is called directly, because this class's onChange calls back
	 * into maintainButns and the two would recurse.
	 */
	public void maintainButns()
	{
		boolean fileExists = mediaFileExists();

		if (getData().getDisableUpload()) {
			selectButn.setVisibility(View.GONE);
		} else {
			selectButn.setVisibility(View.VISIBLE);
			selectButn.setEnabled(!fileExists);
		}

		recordButn.setEnabled(!fileExists);
		viewButn.setEnabled(fileExists);
		deleteButn.setEnabled(fileExists);
		if (Global.ACTIVE_CLIENT.equals("78"))
		{
			if(!fileExists)
			{
				deleteButn.setAlpha(0.4f);
			}
			else
			{
				deleteButn.setAlpha(1.0f);
			}
		}

		textView.setText(fileExists ? mediaFile.length() + " bytes" : "");

		setAnswered(mediaFileExists());
		super.onChange();
	}

	@Override
	protected boolean onChange()
	{
		boolean	changed	= false;

		if(super.onChange())
		{
			maintainButns();
			changed	= true;
		}

		return changed;
	}

	@Override
	public void bind()
	{
		// A stored answer with no local file means it came from the server; it is downloaded into
		// the media file before loading.
		if(!data.getAnswer().isNull())
		{
			if(!mediaFileExists())	// Download file from server
			{
				// The server path is looked up from the id before '_' in the stored answer;
				// nothing is downloaded when that path is null or empty.
				String	svrRelPath	= WSHelper.extractQtnAttachment(qnrAct, getAnswerIdPart());

				if(svrRelPath != null && svrRelPath.length() > 0)
					WSHelper.downloadFile(qnrAct, mediaFile.getPath(), svrRelPath);
			}

			loadImage();
		}
		else
		{
			// With no answer the frame shows a placeholder, ic_gallery when ACTIVE_CLIENT is empty
			// and the decoded placeholder180 bitmap otherwise.
			Bitmap icon = BitmapFactory.decodeResource(qnrAct.getResources(),
					R.drawable.placeholder180);
			if (Global.ACTIVE_CLIENT.equals(""))
			{
				imageView.setImageResource(R.drawable.ic_gallery);
			}
			else
			{
				imageView.setImageBitmap(icon);
			}
		}

		maintainButns();
	}

	@Override
	public boolean save()
	{
		boolean	saved	= false;

		if(modified)
		{
			// The answer follows the disk: when the file is present it becomes the Base64
			// contents, and when absent it becomes null.
			boolean fileExists = mediaFileExists();

			setAnswered(fileExists);

			if(fileExists)
			{
				try
				{
					// Reads the whole file into memory to Base64-encode it; on error the answer is
					// left as it was, still modified, and nothing is reported saved.
					data.setAnswer("string", Base64.encode(Util.readBinFile(mediaFile)));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					return false;
				}
			}
			else
			{
				data.setAnswer("string", null);
			}

			modified	= false;
			saved		= true;
		}

		return saved;
	}

	/**
	 * Resolves a content URI to its DATA column path with the deprecated managedQuery. The query
	 * must return a row, because the result of moveToFirst is not checked before getString.
	 */
	protected String getRealPathFromURI(Uri contentUri)
	{
		String[] proj	= { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor	cursor	= qnrAct.managedQuery(contentUri, proj, null, null, null);
		int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * From Lollipop on, uri is a content URI from the app's FileProvider, which other apps such as
	 * the camera receive through EXTRA_OUTPUT; earlier versions get a plain file URI.
	 */
	protected void updateUri(String ext)
	{
		mediaFile = Util.getQtnMediaFile(data.getName(), ext);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			uri =  FileProvider.getUriForFile(this.qnrAct.getApplicationContext(),
					"kodo.app.mymaccasreview.provider",
					mediaFile);
		} else{
			uri =  Uri.fromFile(mediaFile);
		}
	}

	/**
	 * The stored answer has the form id_ext; for example, "123_JPEG" gives 123. With no '_' or a
	 * leading one (idx 0) the result is 0, and a non-numeric prefix throws NumberFormatException.
	 */
	protected long getAnswerIdPart()
	{
		long	id		= 0;
		String	str		= data.getAnswer().getStringVal();
		int		idx		= str.indexOf('_');

		if(idx > 0)
		{
			id = Long.parseLong(str.substring(0, idx));
		}

		return id;
	}

	/**
	 * Returns the text after the first '_', so "123_JPEG" gives "JPEG"; it returns null when there
	 * is no '_' or the string starts with one.
	 */
	protected String getAnswerExtPart()
	{
		String	str		= null;

		str	= data.getAnswer().getStringVal();
		int		idx		= str.indexOf('_');

		if(idx > 0)
			str = str.substring(idx + 1);
		else
			str = null;

		return str;
	}

	protected String getServerSideFilePath()
	{
		// Joins the questionnaire id and the media file's name; for example, id 7 and a name of
		// q5.JPEG give rux/data/upload/7_q5.JPEG.
		return "rux/data/upload/" + Global.pendingSurvey.getQnrData().getId() + "_" + Util.getFileName(mediaFile.getPath());
	}

	protected void maintainTextViews()
	{
		// The label colour depends on Global.custVersion: the red and blue branches both end in
		// white text, and the default is black.
		if (Global.custVersion == "21" || Global.custVersion == "26" || Global.custVersion == "27")
		{
			setRedBackgroundTextColor();
		}
		else if (Global.custVersion == "24")
		{
			setBlueBackgroundTextColor();
		}
		else
		{
			setDefaultTextColor();
		}
	}

	protected void setDefaultTextColor() {
		textView.setTextColor(Color.BLACK);
	}

	protected void setRedBackgroundTextColor(){ textView.setTextColor(Color.WHITE); }

	protected void setBlueBackgroundTextColor(){
		setRedBackgroundTextColor();
	}
}

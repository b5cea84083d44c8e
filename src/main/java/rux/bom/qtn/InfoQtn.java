/*
 * Shows an information item that takes no input. It is marked answered at once and, when the
 * question carries image data, that bitmap is displayed centred in a fixed 600 by 600 pixel box.
 * save writes an empty string answer only if the item has been marked modified.
 */
package rux.bom.qtn;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import rux.bom.QtnData;

@SuppressWarnings("deprecation")
public class InfoQtn extends QtnGui
{
	LinearLayout imageLayout;
	ImageView imageView;

	public InfoQtn(QtnData answer)
	{
		super(answer);
	}


	@Override
	protected void addAnswerGui(LinearLayout layout)
	{
		// The item counts as answered whether or not an image is present.
		setAnswered(true);
		// created is set only in this branch, so without image data it stays false and nothing is
		// added to the layout.
		if(data.getType() == QtnData.INFO_QTN && data.getImageData() != null) {

			imageView = new AppCompatImageView(qnrAct) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return super.onTouchEvent(event);
				}
			};

			imageView.setImageBitmap(data.getImageData());

			imageView.setBackgroundColor(Color.TRANSPARENT);

			imageLayout = new LinearLayout(qnrAct);
			imageLayout.setOrientation(LinearLayout.VERTICAL);
			imageLayout.setGravity(Gravity.CENTER);
			// Both the image and its holder use raw 600 by 600 pixel sizes, not density-scaled
			// values.
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(600, 600);
			layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
			imageLayout.addView(imageView, layoutParams1);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(600, 600);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(imageLayout, layoutParams);

			onAddAnswerGui();
			created = true;
		}
	}


	protected void onAddAnswerGui()
	{
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean save()
	{
		boolean	saved	= false;

		if(modified)
		{
			data.setAnswer("string", "");
			modified	= false;
			saved		= true;
		}

		return saved;
	}
}

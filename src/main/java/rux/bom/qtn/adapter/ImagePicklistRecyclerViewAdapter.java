/*
 * Shows a list of options in a RecyclerView, with each row showing the option text and a bitmap,
 * an image resource or a frame animation. Row clicks go from the holder to this adapter, acting as
 * its OnOptionSelectListener, and then on to the question's onOptionSelected. Each row's highlight
 * is taken from the question's isSelected, and animations start when a row is attached to the
 * window.
 */
package rux.bom.qtn.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rux.app.R;
import rux.bom.EmbeddedImages;
import rux.bom.OptData;
import rux.bom.qtn.ImagePicklistQtn;
import rux.misc.Global;

public class ImagePicklistRecyclerViewAdapter
        extends RecyclerView.Adapter<ImagePicklistRecyclerViewAdapter.PicklistViewHolder> implements OnOptionSelectListener{

    private List<OptData>       mOptions;
    private int                 mLayout;
    private ImagePicklistQtn    mImagePicklistQtn;

    public ImagePicklistRecyclerViewAdapter(ImagePicklistQtn imagePicklistQtn, List<OptData> options, int layout) {
        mOptions = options;
        mLayout = layout;
        mImagePicklistQtn = imagePicklistQtn;
    }

    @Override
    public PicklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = layoutInflater.inflate(mLayout, parent, false);

        // Each new holder reports clicks to this adapter, which passes them on to the question.
        return new PicklistViewHolder(view).callbackTo(this);
    }

    @Override
    public void onBindViewHolder(PicklistViewHolder picklistViewHolder, int position) {
        picklistViewHolder.bind(mOptions.get(position));

        // Holders are reused for other positions, so the selected state is recomputed from the
        // question on each bind, not kept from an earlier row.
        picklistViewHolder.mSelected = mImagePicklistQtn.isSelected(mOptions.get(position));

        picklistViewHolder.highlightView();
    }

    @Override
    public void onViewAttachedToWindow(PicklistViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Animation drawables are set as backgrounds in bind and started only here, once the row
        // is attached.
        holder.startAnimation();
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    @Override
    public void onSelectOption(OptData optData) {
        mImagePicklistQtn.onOptionSelected(optData);
    }

    class PicklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.picklist_image_view) AppCompatImageView   mImageView;
        @BindView(R.id.picklist_text_view)  TextView             mTextView;

        private OptData             mOptData;
        private final View          mView;
        private OnOptionSelectListener mCallback;
        boolean                     mSelected = false;

        PicklistViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mView = itemView;
            mView.setOnClickListener(this);
        }

        void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }

        void bind(OptData optData) {
            mOptData = optData;

            mTextView.setText(optData.getText());

            // For custom-type options the option's own bitmap is shown, or null when it has none,
            // which clears any image left from a reused row.
            if(isCustomType()) {
                mImageView.setImageBitmap(hasEmbeddedImage() ? mOptData.getImageData() : null);
            } else {
                if(EmbeddedImages.isEmbeddedImageType(mOptData.getType())) {
                    // Animations are set as background so they can be started once attached
                    if (isAnimationDrawable(EmbeddedImages.getImageResourceByType(mOptData.getType())))
                        mImageView.setBackgroundResource(EmbeddedImages.getImageResourceByType(mOptData.getType()));
                    else
                        mImageView.setImageResource(EmbeddedImages    .getImageResourceByType(mOptData.getType()));
                } else {
                    // A type that is neither custom nor embedded shows no image.
                    mImageView.setImageBitmap(null);
                }
            }
        }

        void startAnimation() {
            // Only a background that is an AnimationDrawable is started. Rows showing a static
            // image are left alone.
            if(mImageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) mImageView.getBackground();
                frameAnimation.start();
            }
        }

        boolean isAnimationDrawable(int resId) {
            // The drawable is loaded only to test its class, which decides whether bind sets it as
            // the background or as the image.
            Drawable drawable = mImageView.getResources().getDrawable(resId);
            return drawable instanceof AnimationDrawable;
        }

        PicklistViewHolder callbackTo (OnOptionSelectListener callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Swaps the row background between the selected and plain button drawables based on
         * mSelected.
         */
        void highlightView() {
            if(mSelected) {
                mView.setBackground(mView.getResources().getDrawable(R.drawable.qtn_button_selected));
            } else {
                mView.setBackground(mView.getResources().getDrawable(R.drawable.qtn_button));
            }
        }

        boolean hasEmbeddedImage() {
            return mOptData.getImageData() != null;
        }

        boolean isCustomType() {
            // An option counts as custom only when its type equals Global.CUSTOM_SYM.
            if(Global.CUSTOM_SYM.equals(mOptData.getType())) {
                return true;
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            // In multi mode, clicking an already selected option marks it unselected. Every other
            // click, including a repeat click in single mode, marks it selected. The listener runs
            // before the highlight is redrawn.
            if(mImagePicklistQtn.multi && mImagePicklistQtn.isSelected(mOptData))
                mSelected = false;
            else
                mSelected = true;
            mCallback.onSelectOption(mOptData);
            highlightView();
        }
    }
}

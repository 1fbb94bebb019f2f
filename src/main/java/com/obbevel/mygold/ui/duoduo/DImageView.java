/*
 * Shows up to nine images in a fixed set of slots inflated from one layout, in one of two modes.
 * setStyle fills slots from remote ImageItem entries through Picasso, uses a 2x2 arrangement for
 * exactly four items, sizes a lone image by its aspect ratio, and shows a caption for each item
 * whose isLong is 1; tapping a slot reports the matching list index to OnImageClickListener.
 * setStyleV2 decodes local LocalMedia files into 100dp thumbnails with close buttons, and a close
 * tap hides the slot and reports the media id to OnDeleteListener. initViews must run before
 * either setter, and both listeners must be set before the user taps.
 */
package com.obbevel.mygold.ui.duoduo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import ui.click.ClickCallback;

import app.util2.NetworkConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * Slot n of each of the three field groups shares one position in the layout; list index i goes to
 * slot i+1, except in the four-item case of setStyle.
 */
public class DImageView extends ConstraintLayout {
    /**
     * Assigned only in initViews, so these stay null until it has run.
     */
    public ImageView image1, image2, image3, image4, image5, image6, image7, image8, image9;
    public ImageView closeButton1, closeButton2, closeButton3, closeButton4, closeButton5, closeButton6, closeButton7, closeButton8, closeButton9;
    public TextView caption1, caption2, caption3, caption4, caption5, caption6, caption7, caption8, caption9;
    /**
     * Called without a null check by every close-button handler, so it must be set before
     * setStyleV2 shows any close button.
     */
    public OnDeleteListener deleteListener;
    /**
     * Called without a null check by the image handlers whenever the tapped slot has a matching
     * entry in imageItems.
     */
    public OnImageClickListener imgClickListener;
    /**
     * Filled by setStyleV2 as its own copy of the caller's list; close button n reads entry n-1.
     * The view never removes entries itself, so hiding a slot does not shift the index any other
     * button uses.
     */
    public List<LocalMedia> localMedias = new LinkedList<>();
    /**
     * Replaced by reference in setStyle, so later changes the caller makes to that list are what
     * the image click handlers see and pass on.
     */
    public List<UgcVideoServiceBackend.ImageItem> imageItems = new LinkedList<>();

    /**
     * initViews is not called here, so every slot field stays null; callers using this constructor
     * must call initViews before setStyle, setStyleV2 or any tap.
     */
    public DImageView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML; the slots exist as soon as construction finishes.
     */
    public DImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Should run once per instance, since each call inflates another copy of the layout into this
     * view and attaches a fresh set of listeners.
     */
    public final void initViews() {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // the findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.list_item_duoduo_image, this, true);

        image1 = findViewById(R.id.img1);
        image2 = findViewById(R.id.img2);
        image3 = findViewById(R.id.img3);
        image4 = findViewById(R.id.img4);
        image5 = findViewById(R.id.img5);
        image6 = findViewById(R.id.img6);
        image7 = findViewById(R.id.img7);
        image8 = findViewById(R.id.img8);
        image9 = findViewById(R.id.img9);

        closeButton1 = findViewById(R.id.img1close);
        closeButton2 = findViewById(R.id.img2close);
        closeButton3 = findViewById(R.id.img3close);
        closeButton4 = findViewById(R.id.img4close);
        closeButton5 = findViewById(R.id.img5close);
        closeButton6 = findViewById(R.id.img6close);
        closeButton7 = findViewById(R.id.img7close);
        closeButton8 = findViewById(R.id.img8close);
        closeButton9 = findViewById(R.id.img9close);

        caption1 = findViewById(R.id.tvimg1);
        caption2 = findViewById(R.id.tvimg2);
        caption3 = findViewById(R.id.tvimg3);
        caption4 = findViewById(R.id.tvimg4);
        caption5 = findViewById(R.id.tvimg5);
        caption6 = findViewById(R.id.tvimg6);
        caption7 = findViewById(R.id.tvimg7);
        caption8 = findViewById(R.id.tvimg8);
        caption9 = findViewById(R.id.tvimg9);

        // Each close handler hides its own slot first, then reports the id of the LocalMedia at
        // that slot's fixed index, so slot 1 reports localMedias.get(0). setStyleV2 shows close
        // button n only when its list has at least n entries, and it copies that same list into
        // localMedias.
        closeButton1.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image1.setVisibility(GONE);
                closeButton1.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(0).getId());
            }
        });

        closeButton2.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image2.setVisibility(GONE);
                closeButton2.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(1).getId());
            }
        });

        closeButton3.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image3.setVisibility(GONE);
                closeButton3.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(2).getId());
            }
        });

        closeButton4.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image4.setVisibility(GONE);
                closeButton4.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(3).getId());
            }
        });

        closeButton5.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image5.setVisibility(GONE);
                closeButton5.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(4).getId());
            }
        });

        closeButton6.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image6.setVisibility(GONE);
                closeButton6.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(5).getId());
            }
        });

        closeButton7.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image7.setVisibility(GONE);
                closeButton7.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(6).getId());
            }
        });

        closeButton8.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image8.setVisibility(GONE);
                closeButton8.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(7).getId());
            }
        });

        closeButton9.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                image9.setVisibility(GONE);
                closeButton9.setVisibility(GONE);
                deleteListener.onDelete(localMedias.get(8).getId());
            }
        });

        // Image taps check the size of imageItems before calling, so a slot left visible by
        // setStyleV2, which never changes imageItems, cannot index past the end; slot n reports
        // index n-1.
        image1.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 0) {
                    imgClickListener.onImageClick(0, imageItems);
                }
            }
        });

        image2.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 1) {
                    imgClickListener.onImageClick(1, imageItems);
                }
            }
        });

        image3.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 2) {
                    imgClickListener.onImageClick(2, imageItems);
                }
            }
        });

        // Mirrors setStyle's four-item layout: with exactly four items slot 4 holds the item at
        // index 2 and reports 2; for any other count it reports 3 when that item exists.
        image4.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() == 4) {
                    if (imageItems.size() > 2) {
                        imgClickListener.onImageClick(2, imageItems);
                    }
                } else {
                    if (imageItems.size() > 3) {
                        imgClickListener.onImageClick(3, imageItems);
                    }
                }
            }
        });

        // Same mapping for slot 5: index 3 when there are exactly four items, otherwise index 4
        // when that item exists.
        image5.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() == 4) {
                    if (imageItems.size() > 3) {
                        imgClickListener.onImageClick(3, imageItems);
                    }
                } else {
                    if (imageItems.size() > 4) {
                        imgClickListener.onImageClick(4, imageItems);
                    }
                }
            }
        });

        image6.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 5) {
                    imgClickListener.onImageClick(5, imageItems);
                }
            }
        });

        image7.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 6) {
                    imgClickListener.onImageClick(6, imageItems);
                }
            }
        });

        image8.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 7) {
                    imgClickListener.onImageClick(7, imageItems);
                }
            }
        });

        image9.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                if (imageItems.size() > 8) {
                    imgClickListener.onImageClick(8, imageItems);
                }
            }
        });
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setImgClickListener(OnImageClickListener imgClickListener) {
        this.imgClickListener = imgClickListener;
    }

    /**
     * Shows remote items by first hiding every image, caption and close button, then showing one
     * slot per item and loading the item's simage into it through the Picasso instance from
     * NetworkConfig. An empty list leaves every slot hidden, and close buttons stay hidden in this
     * mode.
     */
    public void setStyle(List<UgcVideoServiceBackend.ImageItem> source) {
        imageItems = source;
        image1.setVisibility(GONE);
        image2.setVisibility(GONE);
        image3.setVisibility(GONE);
        image4.setVisibility(GONE);
        image5.setVisibility(GONE);
        image6.setVisibility(GONE);
        image7.setVisibility(GONE);
        image8.setVisibility(GONE);
        image9.setVisibility(GONE);

        caption1.setVisibility(GONE);
        caption2.setVisibility(GONE);
        caption3.setVisibility(GONE);
        caption4.setVisibility(GONE);
        caption5.setVisibility(GONE);
        caption6.setVisibility(GONE);
        caption7.setVisibility(GONE);
        caption8.setVisibility(GONE);
        caption9.setVisibility(GONE);

        closeButton1.setVisibility(GONE);
        closeButton2.setVisibility(GONE);
        closeButton3.setVisibility(GONE);
        closeButton4.setVisibility(GONE);
        closeButton5.setVisibility(GONE);
        closeButton6.setVisibility(GONE);
        closeButton7.setVisibility(GONE);
        closeButton8.setVisibility(GONE);
        closeButton9.setVisibility(GONE);

        // Restores slot 1 to a 106.5dp square because an earlier one-item call may have resized
        // it; the other slots keep whatever size they already had. With the system display metrics
        // at density 3.0 this is 106.5 * 3 = 319.5, truncated to 319 px by the int cast.
        ViewGroup.LayoutParams params = image1.getLayoutParams();
        params.width  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,106.5f, Resources.getSystem().getDisplayMetrics());
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,106.5f, Resources.getSystem().getDisplayMetrics());
        image1.setLayoutParams(params);

        int size = source.size();
        if (size == 4) {
            // Four images are laid out as a 2x2 grid using slots 1, 2, 4 and 5
            NetworkConfig.getPicasso().load(source.get(0).simage).into(image1);
            image1.setVisibility(VISIBLE);
            // The caption shows only when isLong equals 1; any other value hides it.
            caption1.setVisibility(source.get(0).isLong == 1 ? VISIBLE : GONE);
            NetworkConfig.getPicasso().load(source.get(1).simage).into(image2);
            image2.setVisibility(VISIBLE);
            caption2.setVisibility(source.get(1).isLong == 1 ? VISIBLE : GONE);

            // Items at indices 2 and 3 go into slots 4 and 5, which the slot 4 and 5 click
            // handlers map back to indices 2 and 3.
            NetworkConfig.getPicasso().load(source.get(2).simage).into(image4);
            image4.setVisibility(VISIBLE);
            caption4.setVisibility(source.get(2).isLong == 1 ? VISIBLE : GONE);
            NetworkConfig.getPicasso().load(source.get(3).simage).into(image5);
            image5.setVisibility(VISIBLE);
            caption5.setVisibility(source.get(3).isLong == 1 ? VISIBLE : GONE);
        } else {
            // Every count other than four fills the slots in order; the switch has no case past 8,
            // so items beyond the ninth load nothing.
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image1);
                        // A single image gets a box chosen from its width-to-height ratio instead
                        // of the 106.5dp square: a ratio under 0.9 gives 225x300dp, under 1.1
                        // gives 225x225dp, and anything else keeps the 300x225dp default. A 1000
                        // by 2000 image falls under 0.9 and gets the tall box, 1000 by 1000 gets
                        // the square, and 3000 by 1000 gets the wide box.
                        if (size == 1) {
                            float widthV1 = source.get(i).width / source.get(i).height;
                            float widthV2 = 300;
                            float heightV2 = 225;
                            if (widthV1 < 9f/10f) {
                                widthV2 = 225;
                                heightV2 = 300;
                            } else if (widthV1 < 11f/10f) {
                                widthV2 = 225;
                                heightV2 = 225;
                            }
                            // Slot 1 is resized only here, which is why every call first restores
                            // it to the 106.5dp square.
                            ViewGroup.LayoutParams params2 = image1.getLayoutParams();
                            params2.width  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,widthV2, Resources.getSystem().getDisplayMetrics());
                            params2.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,heightV2, Resources.getSystem().getDisplayMetrics());
                            image1.setLayoutParams(params2);
                        }
                        image1.setVisibility(VISIBLE);
                        caption1.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 1:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image2);
                        image2.setVisibility(VISIBLE);
                        caption2.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 2:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image3);
                        image3.setVisibility(VISIBLE);
                        caption3.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 3:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image4);
                        image4.setVisibility(VISIBLE);
                        caption4.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 4:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image5);
                        image5.setVisibility(VISIBLE);
                        caption5.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 5:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image6);
                        image6.setVisibility(VISIBLE);
                        caption6.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 6:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image7);
                        image7.setVisibility(VISIBLE);
                        caption7.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 7:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image8);
                        image8.setVisibility(VISIBLE);
                        caption8.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                    case 8:
                        NetworkConfig.getPicasso().load(source.get(i).simage).into(image9);
                        image9.setVisibility(VISIBLE);
                        caption9.setVisibility(source.get(i).isLong == 1 ? VISIBLE : GONE);
                        break;
                }
            }
        }
    }

    /**
     * Shows local picks: copies the list into localMedias, hides every image and close button,
     * then decodes each file and shows it with its close button in slot i+1. Captions are left as
     * they were, and imageItems is not changed, so image taps still use the list from the last
     * setStyle call.
     */
    public void setStyleV2(List<LocalMedia> source) {
        // Copying instead of keeping the caller's list means later changes to that list do not
        // change which id a close button reports until this method runs again.
        localMedias.clear();
        localMedias.addAll(source);

        int size = source.size();
        image1.setVisibility(GONE);
        image2.setVisibility(GONE);
        image3.setVisibility(GONE);
        image4.setVisibility(GONE);
        image5.setVisibility(GONE);
        image6.setVisibility(GONE);
        image7.setVisibility(GONE);
        image8.setVisibility(GONE);
        image9.setVisibility(GONE);

        closeButton1.setVisibility(GONE);
        closeButton2.setVisibility(GONE);
        closeButton3.setVisibility(GONE);
        closeButton4.setVisibility(GONE);
        closeButton5.setVisibility(GONE);
        closeButton6.setVisibility(GONE);
        closeButton7.setVisibility(GONE);
        closeButton8.setVisibility(GONE);
        closeButton9.setVisibility(GONE);

        // Converts 100dp to pixels with the system display metrics; at density 2.0 both sides come
        // to 200 px, and every thumbnail gets this same square.
        int thumbWidth  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100, Resources.getSystem().getDisplayMetrics());
        int thumbHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < size; i++) {
            // thumbWidth and thumbHeight are ints, so the divisions below are integer divisions. A
            // media width or height of 0 skips the comparison.
            int height = source.get(i).getHeight();

            // Aspect comparison is evaluated but does not affect the thumbnail size
            if (height != 0 && source.get(i).getWidth() != 0
                    && thumbWidth/source.get(i).getWidth() < thumbHeight/height) {
            }

            // A sample size above 1 makes the decoder skip pixels, so the bitmap is several times
            // smaller per side than the full file.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 3;
            // With inJustDecodeBounds false, decodeFile returns the decoded pixels rather than
            // only the image bounds.
            options.inJustDecodeBounds = false;
            // The file is decoded on the calling thread; decodeFile returns null when the file
            // cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(source.get(i).getRealPath(), options);

            // A file that fails to decode leaves its slot and close button hidden, but its entry
            // stays in localMedias at the same index, and later items still go to their own
            // numbered slots, so a gap can appear in the grid.
            if (bitmap != null) {
                switch (i) {
                    case 0:
                        // The 100dp size is applied before the bitmap is set, which also replaces
                        // any single-image size that setStyle gave slot 1.
                        ViewGroup.LayoutParams params = image1.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image1.setLayoutParams(params);
                        image1.setImageBitmap(bitmap);
                        image1.setVisibility(VISIBLE);
                        closeButton1.setVisibility(VISIBLE);
                        break;
                    case 1:
                        params = image2.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image2.setLayoutParams(params);
                        image2.setImageBitmap(bitmap);
                        image2.setVisibility(VISIBLE);
                        closeButton2.setVisibility(VISIBLE);
                        break;
                    case 2:
                        params = image3.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image3.setLayoutParams(params);
                        image3.setImageBitmap(bitmap);
                        image3.setVisibility(VISIBLE);
                        closeButton3.setVisibility(VISIBLE);
                        break;
                    case 3:
                        params = image4.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image4.setLayoutParams(params);
                        image4.setImageBitmap(bitmap);
                        image4.setVisibility(VISIBLE);
                        closeButton4.setVisibility(VISIBLE);
                        break;
                    case 4:
                        params = image5.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image5.setLayoutParams(params);
                        image5.setImageBitmap(bitmap);
                        image5.setVisibility(VISIBLE);
                        closeButton5.setVisibility(VISIBLE);
                        break;
                    case 5:
                        params = image6.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image6.setLayoutParams(params);
                        image6.setImageBitmap(bitmap);
                        image6.setVisibility(VISIBLE);
                        closeButton6.setVisibility(VISIBLE);
                        break;
                    case 6:
                        params = image7.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image7.setLayoutParams(params);
                        image7.setImageBitmap(bitmap);
                        image7.setVisibility(VISIBLE);
                        closeButton7.setVisibility(VISIBLE);
                        break;
                    case 7:
                        params = image8.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image8.setLayoutParams(params);
                        image8.setImageBitmap(bitmap);
                        image8.setVisibility(VISIBLE);
                        closeButton8.setVisibility(VISIBLE);
                        break;
                    case 8:
                        params = image9.getLayoutParams();
                        params.width  = thumbWidth;
                        params.height = thumbHeight;
                        image9.setLayoutParams(params);
                        image9.setImageBitmap(bitmap);
                        image9.setVisibility(VISIBLE);
                        closeButton9.setVisibility(VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Receives the getId value of the LocalMedia whose close button was tapped; that slot is
     * already hidden when this runs.
     */
    public interface OnDeleteListener {
        public void onDelete(long imageId);
    }

    /**
     * index is the tapped item's position in imageLists, which is the view's current imageItems
     * list itself; with four items, slots 4 and 5 report 2 and 3.
     */
    public interface OnImageClickListener {
        public void onImageClick(int index, List<UgcVideoServiceBackend.ImageItem> imageLists);
    }
}

/*
 * A single answer option tile that fills itself from its own layout, shrinks the option text to
 * fit, and restyles itself through setState. Callers set the text, then move the tile between the
 * unselected, correct and wrong states, while the ad marker icon is toggled on its own.
 */
package com.obbevel.kdvideo.answer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

public class AnswerItemView extends ConstraintLayout {

    /**
     * 广告标记图标
     */
    public void setAdVideoVisibility(int v) {
        // Takes a View visibility constant such as VISIBLE or GONE; only the ad marker changes, so
        // the current state styling is kept.
        adIconImage.setVisibility(v);
    }

    /**
     * @param state 0.未选中 1.选中正确 2.选中错误
     */
    public void setState(int state) {
        int bgResId = 0;
        int textResId = 0;
        switch (state) {
            case 0:
                resultImage.setVisibility(GONE);
                bgResId = R.drawable.shape_answer_normal;
                textResId = R.color.white;
                break;
            case 1:
                // One result icon serves both outcomes; only its selected flag differs, true for
                // correct and false for wrong, and it is set before the icon is shown.
                resultImage.setSelected(true);
                resultImage.setVisibility(VISIBLE);
                bgResId = R.drawable.shape_answer_success;
                textResId = R.color.color_1AD46D;
                break;
            case 2:
                resultImage.setSelected(false);
                resultImage.setVisibility(VISIBLE);
                bgResId = R.drawable.shape_answer_error;
                textResId = R.color.color_FF4964;
                break;
        }

        // Background and text colour are applied after the switch, so every state goes through
        // this one place.
        setBackground(getResources().getDrawable(bgResId));
        selectText.setTextColor(getResources().getColor(textResId));
    }

    public void setText(String text) {
        selectText.setText(text);
    }

    public AppCompatTextView selectText;
    public LoadImageView resultImage;
    public LoadImageView adIconImage;

    public AnswerItemView(Context context) {
        this(context, null);
    }

    public AnswerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the parent attaches the layout's children directly to the tile,
        // which is why the lookups below can find them.
        View root = LayoutInflater.from(context).inflate(R.layout.item_answer_view, this);
        // 选项内容
        selectText = root.findViewById(R.id.tv_select);
        // Uniform auto-size lets the option text shrink between 9 and 18 dip in 1 dip steps; the
        // second call replaces the default range set by the first.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(selectText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(selectText, 9, 18, 1, TypedValue.COMPLEX_UNIT_DIP);
        // 结果图标
        resultImage = root.findViewById(R.id.img_result);
        // 广告标记
        adIconImage = root.findViewById(R.id.img_ad_icon);

        // Starting in state 0 hides the result icon and applies the normal background before the
        // tile is first drawn.
        setState(0);
    }
}

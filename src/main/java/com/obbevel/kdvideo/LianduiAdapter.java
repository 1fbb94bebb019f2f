/*
 * Shows an integer as a row of digit images. setDigits splits the number's decimal text into one
 * list item per digit, and convert maps each digit 0 to 9 to its icon_ld mipmap in the row's image
 * view.
 */
package com.obbevel.kdvideo;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.view.imageview.view.LoadImageView;

import java.util.ArrayList;
import java.util.List;

public class LianduiAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public LianduiAdapter() {
        super(R.layout.item_liandui);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Integer drawableResId) {
        LoadImageView view = holder.getViewOrNull(R.id.item_img);
        int resId = 0;
        switch (drawableResId){
            case 0:
                resId = R.mipmap.icon_ld_0;
                break;
            case 1:
                resId = R.mipmap.icon_ld_1;
                break;
            case 2:
                resId = R.mipmap.icon_ld_2;
                break;
            case 3:
                resId = R.mipmap.icon_ld_3;
                break;
            case 4:
                resId = R.mipmap.icon_ld_4;
                break;
            case 5:
                resId = R.mipmap.icon_ld_5;
                break;
            case 6:
                resId = R.mipmap.icon_ld_6;
                break;
            case 7:
                resId = R.mipmap.icon_ld_7;
                break;
            case 8:
                resId = R.mipmap.icon_ld_8;
                break;
            case 9:
                resId = R.mipmap.icon_ld_9;
                break;
        }
        // A resId of 0 means no image matched, so the view is hidden with GONE and takes no space
        // in the row.
        if(resId != 0){
            view.setVisibility(View.VISIBLE);
            view.setImage(resId);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 305 becomes "305", then the list [3, 0, 5], which replaces the adapter's data. For
     * a negative number, parseInt is handed the "-" sign and throws NumberFormatException.
     */
    public void setDigits(int number){
        char[] numbers = String.valueOf(number).toCharArray();
        List<Integer> data = new ArrayList<>();
        for( int i=0;i<numbers.length;i++ ){
            data.add(Integer.parseInt(String.valueOf(numbers[i])));
        }
        setNewData(data);
    }
}

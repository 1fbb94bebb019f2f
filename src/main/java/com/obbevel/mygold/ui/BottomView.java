/*
 * Bottom navigation tab that inflates one of two layouts depending on AppServer.isDuoduoVersion()
 * and recolors its label and swaps its image when selectTab is called. setTab and setIconResources
 * record the text, icon and image resources and set hasText and hasImage, which selectTab checks
 * before touching either view, so they must be called first. Colors are held as resource ids and
 * resolved only when applied.
 */
package com.obbevel.mygold.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.util2.ScreenUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;

public class BottomView extends RelativeLayout {
    @BindView(R.id.tv_tab_name)
    public TextView tvTabName;
    @BindView(R.id.img_tab)
    public ImageView tabImage;
    @BindView(R.id.red_red_dot)
    public View redRedDot;
    public int textColor;
    public int selectedTextColor;
    public int unselectedTextColor;
    public int whiteColor;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(AppServer.isDuoduoVersion() ? R.layout.layout_main_bottom_view_v2 : R.layout.layout_main_bottom_view, this, true);
        ButterKnife.bind(this);

        // These hold color resource ids, not color values; getResources().getColor turns them into
        // colors when they are applied.
        selectedTextColor = AppServer.isDuoduoVersion() ? R.color.text_color_black : R.color.main_color;
        unselectedTextColor = AppServer.isDuoduoVersion() ? R.color.gray_9b : R.color.color_CBCBCB;
        whiteColor = R.color.white_80;
    }

    public int currentTab = -1;
    public boolean showBackTop = false;
    public boolean iconSwapped = false;
    public String tabName;

    public boolean hasImage = false;
    public boolean hasText = false;
    /**
     * Because currentTab starts at -1, the first call always applies. Tab 0 picks the selected
     * color, 1 the unselected and 2 the white one; any other value keeps the previous textColor.
     * In the Duoduo layout the label always uses selectedTextColor and gets no tinted icon. The
     * image shows selectedIconRes only for tab 2, so selectTab(2, …) then selectTab(0, …) switches
     * back to normalIconRes.
     */
    public void selectTab(int tab, boolean fromH) {
        if (currentTab == tab) {
            return;
        }
        currentTab = tab;
        if (hasText) {
            if (tab == 0) {
                textColor = selectedTextColor;
            } else if (tab == 1) {
                textColor = unselectedTextColor;
            } else if (tab == 2) {
                textColor = whiteColor;
            }
            if (tvTabName != null) {
                if (AppServer.isDuoduoVersion()) {
                    tvTabName.setTextColor(getResources().getColor(selectedTextColor));
                } else {
                    tvTabName.setTextColor(getResources().getColor(textColor));
                }
                if (!AppServer.isDuoduoVersion()) {
                    setTabIcon(tvTabName, iconRes, textColor);
                }
            }
        }
        if (hasImage && selectedIconRes != 0 && normalIconRes != 0) {
            if (currentTab == 2) {
                tabImage.setImageResource(selectedIconRes);
            } else {
                tabImage.setImageResource(normalIconRes);
            }
        }
    }

    public int iconRes;

    /**
     * Wraps and mutates the drawable so the tint applies to this copy only, sizes it to 22dp
     * square and places it above the text with 3dp padding.
     */
    public final void setTabIcon(TextView textView, int id, int color) {
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(id)).mutate();
        DrawableCompat.setTint(drawable, getResources().getColor(color));
        int dp22 = ScreenUtils.dp2px(getContext(), 22.0f);
        drawable.setBounds(0, 0, dp22, dp22);
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(ScreenUtils.dp2px(getContext(), 3.0f));
    }

    public int normalIconRes;
    public int selectedIconRes;

    /**
     * Unlike setIconResourcesAndShow, only records the resources; the image changes on the next
     * selectTab with a different tab.
     */
    public void setIconResources(int normal, int selected) {
        hasImage = true;
        normalIconRes = normal;
        selectedIconRes = selected;
    }

    public void setTab(String tab, int iconRes) {
        hasText = true;
        tabName = tab;
        tvTabName.setText(tab);
        this.iconRes = iconRes;
    }

    public void setIconResourcesAndShow(int normal, int selected) {
        hasImage = true;
        normalIconRes = normal;
        selectedIconRes = selected;
        tabImage.setImageResource(normal);
    }

    public String getTabName() {
        return tabName;
    }

    /**
     * res is a View visibility value such as View.VISIBLE or View.GONE.
     */
    public void setRedRedDot(int res) {
        redRedDot.setVisibility(res);
    }

    public void setText(String text) {
        tvTabName.setText(text);
    }
}

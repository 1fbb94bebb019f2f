/*
 * RecyclerView laid out as a fixed 3×3 grid that runs a lucky-draw spin. A ValueAnimator counts
 * up, and each value modulo 8 selects a cell around the border through positionMap and
 * LuckyDrawAdapter.setSelectedPosition. startSpin(-1) spins endlessly, while startSpin with a
 * prize index restarts it as one decelerating run that ends on that prize, plays a sound when it
 * begins, and calls the listener's onFinish a second after it stops. spinFlag is 1 from startSpin
 * until that stop, and tapping the centre cell calls onStart only while it is 0.
 */
package com.obbevel.mygold.view.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.model.LuckyModel;
import com.obbevel.mygold.utils.ItemDecoration.GridItemDecoration;

import app.util2.Logger;
import app.util2.ScreenUtils;
import app.callback.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LuckyDrawView extends RecyclerView {

    public LuckyDrawAdapter adapter;
    public ValueAnimator animator;
    public boolean stopping;
    public int currentPosition = -1;
    public int spinFlag = 0;
    /**
     * Four full laps of the eight border cells, added to every spin's end value.
     */
    public int spinOffset = 16 * 2;
    public TaskCallback luckyListener;

    public ArrayMap<Integer,Integer> positionMap = new ArrayMap<>();
    public SoundPool soundPool;
    public int soundId;

    public List<LuckyModel> items;

    public LuckyDrawView(@NonNull Context context) {
        this(context, null);
    }

    public LuckyDrawView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyDrawView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
        preloadSound();
    }

    public final void preloadSound() {
        if (soundPool != null)
            return;
        Logger.info("xxq","preLoadMusic: ");
        // Allows up to 5 simultaneous streams on the music stream; the load id is kept for
        // playSound.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(getContext(), R.raw.jiugongge, 1);
    }

    public final void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

    }


    public final void setupViews() {
        animator = new ValueAnimator();
        //动画位置变换时间
        animator.setDuration(2700);
        // Initial range, replaced by startSpin; with currentPosition -1 it runs 0 to 31.
        animator.setIntValues(0,currentPosition + spinOffset);
        //按 8 个格子取模，动态更改选中框位置
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int position = (int) animation.getAnimatedValue();
                Logger.info("xxq", "onAnimationUpdate: animation. = " + animation.getAnimatedValue() + " position = " + position);
                setCurrentPosition(position % 8);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the final, stopping run plays the sound; the endless spin starts silently.
                if(stopping){
                    playSound();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //停止转动时，定位到最终结果
                if(stopping) {
                    setCurrentPosition(currentPosition);
                    // Resetting spinFlag here lets the centre cell trigger onStart again.
                    spinFlag = 0;
                    if(luckyListener != null) {
                        postDelayed(luckyListener::onFinish, 1000);
                    }
                }
            }
        });
        // Three columns with scrolling disabled keep all cells fixed in place.
        setLayoutManager(new GridLayoutManager(getContext(), 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter holds this same list, so setData changes its data in place.
        items = new ArrayList<>();
        adapter = new LuckyDrawAdapter(items, positionMap);

        final int dividerSize = ScreenUtils.dp2px(5.0F);
        addItemDecoration(new GridItemDecoration
                .Builder(getContext())
                .setHorizontalSpace(dividerSize)
                .setVerticalSpace(dividerSize)
                .setColorResource(R.color.trans)
                .setIncludeEdge(false)
                .build());

        setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

        // Spin step to data index, walking the border clockwise from the top-left: 0, 1, 2 on the
        // top row, 5 and 8 down the right, 7 and 6 along the bottom, and 3 back up. Key 8 points
        // at the centre cell 4.
        positionMap.put(0,0);
        positionMap.put(1,1);
        positionMap.put(2,2);
        positionMap.put(3,5);
        positionMap.put(4,8);
        positionMap.put(5,7);
        positionMap.put(6,6);
        positionMap.put(7,3);
        positionMap.put(8,4);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the centre item (type 1) reacts, and only when no spin is running.
        if (items.get(position).getItemType() == 1){
            if(spinFlag == 0){
                if(luckyListener != null){
                    luckyListener.onStart();
                }
            }
        }
    }

    private void setCurrentPosition(int position) {
        this.adapter.setSelectedPosition(position);
    }

    public void startSpin(@IntRange(from = -1, to = 7) int position) {

        if (adapter != null)
            adapter.notifyDataSetChanged();

        // cancel runs before stopping is updated, so a cancelled endless spin reaches
        // onAnimationEnd with stopping still false and reports no finish.
        animator.cancel();
        //-1 表示一直转动，等待结果
        if (position == -1) {
            stopping = false;
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        } else {
            stopping = true;
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setRepeatCount(0);
        }

        // A -1 request ends up here as 0, so the endless spin also counts 0 to 32.
        if (position < 0) {
            position = 0;
        } else if (position > 7) {
            position = 7;
        }

        //跳过中间按钮
        if(position >= 4){
            position += 1;
        }

        //由格子序号反查转动位置，例如3 返回7
        for (Map.Entry<Integer, Integer> entry : positionMap.entrySet()) {
            // For example, prize 4 becomes data index 5 and then step 3; the run counts 0 to 35
            // and ends on 35 % 8 = 3.
            if (entry.getValue() == position) {
                position = entry.getKey();
                break;
            }
        }

        currentPosition = position;
        animator.setIntValues(0,currentPosition + spinOffset);
        animator.start();
        // Cleared only by onAnimationEnd of a stopping run.
        spinFlag = 1;
    }

    public final void playSound() {
        // Skips silently when the pool was released on detach and not preloaded again.
        if (soundId != 0 && soundPool != null) {
            soundPool.play(soundId,1,1,0,0,1);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        animator.cancel();
        releaseSoundPool();
    }

    public void setData(List<LuckyModel> skuList) {
        this.items.clear();
        this.items.addAll(skuList);
        this.adapter.notifyDataSetChanged();
    }

    public void setLuckyListener(TaskCallback luckyListener) {
        this.luckyListener = luckyListener;
    }


    /**
     * Static accessors expose fields to other callers; currentPosition is a spin step, not a data
     * index.
     */
    public static int getCurrentPosition(LuckyDrawView luckyDrawView) {
        return luckyDrawView.currentPosition;
    }

    public static boolean isStopping(LuckyDrawView luckyDrawView) {
        return luckyDrawView.stopping;
    }

    public static TaskCallback getLuckyListener(LuckyDrawView luckyDrawView) {
        return luckyDrawView.luckyListener;
    }

    /**
     * Returns the value just stored.
     */
    public static int setSpinFlag(LuckyDrawView luckyDrawView, int spinFlag) {
        luckyDrawView.spinFlag = spinFlag;
        return luckyDrawView.spinFlag;
    }

    public static void moveToPosition(LuckyDrawView luckyDrawView, int position) {
        luckyDrawView.setCurrentPosition(position);
    }

    public static void playSoundFor(LuckyDrawView luckyDrawView) {
        luckyDrawView.playSound();
    }
}

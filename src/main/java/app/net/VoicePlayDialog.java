/*
 * Shows a dialog that plays one chat voice message and may swap its default content for a native
 * feed ad. VoicePlayHolder starts loading the ad in its constructor, before the dialog view
 * exists, and binds the views in onBind. Both onAdCached and onBind call showAd, so the ad appears
 * on whichever of the two happens second. Closing the dialog by any means restores muted sound,
 * stops playback and reports the chosen action to the listener once.
 */
package app.net;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.ad.NativeFeedAdLoader;
import app.util2.CachedAd;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.TimeUtils;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.CustomDialog;
import com.lqr.audio.AudioPlayManager;
import com.lqr.audio.IAudioPlayListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.orhanobut.logger.Logger;

/**
 * Builds the holder, which loads the ad, and hands it with the voice layout to CustomDialog.build; the returned
 * dialog's show() is called right away.
 */
public class VoicePlayDialog {
    /**
     * A null or empty rewardSlotId skips the ad; when showActions is false, the chat, like and
     * unlike buttons are hidden.
     */
    static public void show(AppCompatActivity activity, ChatsServiceBackend.Message message, String rewardSlotId, ChoiceListener listener, boolean showActions){
        Logger.i("VoicePlayDialog " + TimeUtils.now());
        CustomDialog.build(activity, R.layout.dialog_play_voice, new VoicePlayHolder(activity, message, rewardSlotId, listener, showActions)).show();
    }

    public interface ChoiceListener {
        /**
         *
         * @param action 0-关闭 1-聊一聊 2-点了喜欢 3-点了不喜欢
         */
        public void onChoice(int action);
    }
    public static class VoicePlayHolder implements CustomDialog.OnBindView, NativeFeedAdLoader.LoaderListener {

        public final AppCompatActivity activity;
        public final ChatsServiceBackend.Message message;
        /**
         * Null when there is no slot id or the message's ad show limit is reached; each use checks
         * for that.
         */
        public final NativeFeedAdLoader adView;
        public View normalView;
        public FrameLayout adContainer;
        public ChoiceListener listener;
        /**
         * Stays 0 unless a button is tapped, so a dismissal without one, such as the back key,
         * reports 0.
         */
        public int selectedAction = 0;
        public boolean showActions = true;

        public VoicePlayHolder(AppCompatActivity activity, ChatsServiceBackend.Message message, String rewardSlotId, ChoiceListener listener, boolean showActions) {
            this.showActions = showActions;
            this.activity = activity;
            this.message = message;
            this.listener = listener;
            // 有广告位且该消息未达到展示上限时，预加载信息流广告
            if (!Strings.isNullOrEmpty(rewardSlotId) && !RewardHelper.isAdShowLimitReached(message.roomType, message.roomId, "" + message.offset, "", 1)) {
                this.adView = new NativeFeedAdLoader(activity, this, rewardSlotId, R.layout.voice_play_ad);
                // A 312dp-wide slot at a 1.78:1 ratio, with the height truncated to int: if dp2px
                // gives 936 px, the height is 936/1.78 = 525.8, so 525.
                int width = ScreenUtils.dp2px(activity,312);
                this.adView.setSize(width, (int)(width/1.78));
                this.adView.setAutoHeight(true);
                // Guava's ImmutableMap.of rejects null values, hence nullToEmpty on each field
                // that may be null; the message offset is sent as its decimal string.
                this.adView.setExtras(ImmutableMap.of("roomType", Strings.nullToEmpty(message.roomType),
                        "roomId", Strings.nullToEmpty(message.roomId),
                        "msgId", "" + message.offset,
                        "msgUid", Strings.nullToEmpty(message.from)
                ));
                this.adView.load(activity);
            } else {
                this.adView = null;
            }
        }
        /**
         * INVISIBLE keeps the container's space in the layout, and normalView is not made visible
         * again here.
         */
        private void hideAdContainer() {
            adContainer.setVisibility(View.INVISIBLE);
        }



        @Override
        public void onAdCached(NativeFeedAdLoader adView) {
            // May arrive before onBind; showAd then returns at the null adContainer check, and
            // onBind retries it.
            this.showAd();
        }


        // 广告已就绪且弹窗视图已绑定时，用广告替换默认内容
        public final void showAd() {
            if (this.adView == null) {
                return;
            }
            if (!this.adView.pollReady()) {
                return;
            }
            // adContainer and normalView are both assigned in onBind, so this check covers
            // normalView too.
            if (this.adContainer == null) {
                return;
            }
            this.adContainer.setVisibility(View.VISIBLE);
            this.normalView.setVisibility(View.GONE);
            // If no ad comes back here, nothing is added, although the container is already
            // visible and the default content hidden.
            CachedAd cachedAd = this.adView.pollAd();
            if (cachedAd != null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adContainer.addView(cachedAd.view, layoutParams);
                // The callback given to bind hides the container again.
                cachedAd.bind(activity, ()->{
                    this.hideAdContainer();
                });
            }
        }

        @Override
        public void onBind(CustomDialog dialog, View view) {

            // Paired with unmute in the dismiss listener below.
            SoundPlayer.mute();

            adContainer = view.findViewById(R.id.ad_container);
            normalView = view.findViewById(R.id.normal_backend);
            this.showAd();

            // The listener is cleared after its first call, so a repeated dismiss callback cannot
            // report the action twice.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    SoundPlayer.unmute();
                    AudioPlayManager.getInstance().stopPlay();
                    if (listener != null) {
                        listener.onChoice(selectedAction);
                        listener = null;
                    }
                }
            });

            if (showActions) {
                view.findViewById(R.id.chat).setVisibility(View.VISIBLE);
                view.findViewById(R.id.like).setVisibility(View.VISIBLE);
                view.findViewById(R.id.unlike).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.chat).setVisibility(View.GONE);
                view.findViewById(R.id.like).setVisibility(View.GONE);
                view.findViewById(R.id.unlike).setVisibility(View.GONE);
            }

            // Each button stores its action before doDismiss, because the dismiss listener reads
            // selectedAction when it runs.
            view.findViewById(R.id.close).setOnClickListener((View v)->{
                this.selectedAction = 0;
                dialog.doDismiss();
            });

            view.findViewById(R.id.chat).setOnClickListener((View v)->{
                this.selectedAction = 1;
                dialog.doDismiss();
            });
            view.findViewById(R.id.like).setOnClickListener((View v)->{
                this.selectedAction = 2;
                dialog.doDismiss();
            });
            view.findViewById(R.id.unlike).setOnClickListener((View v)->{
                this.selectedAction = 3;
                dialog.doDismiss();
            });

            ImageView avatarView = view.findViewById(R.id.avatar);
            // Picasso's load rejects an empty path, so the avatar is loaded only for a non-empty
            // URL.
            if (!Strings.isNullOrEmpty(message.avatar)) {
                NetworkConfig.getPicasso().load(message.avatar).into(avatarView);
            }
            TextView nameView = view.findViewById(R.id.name);
            // The name may contain HTML markup, which fromHtml renders; null becomes empty text.
            nameView.setText(Html.fromHtml(Strings.nullToEmpty(message.name)));

            LottieAnimationView playing = view.findViewById(R.id.playing);
            // Playback starts as soon as the view is bound; the animation runs from onStart until
            // the audio stops or completes.
            AudioPlayManager.getInstance().startPlay(activity, Uri.parse(message.file), new IAudioPlayListener() {
                @Override
                public void onStop(Uri uri) {
                    playing.cancelAnimation();
                }

                @Override
                public void onComplete(Uri uri) {
                    playing.cancelAnimation();
                }

                @Override
                public void onStart(Uri uri) {
                    playing.playAnimation();
                }

            });
        }
    }
}

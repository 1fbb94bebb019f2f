package com.obbevel.mygold.chat;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.sdk.dp.IDPElement;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;
import app.ad.AdController;
import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.util2.CachedAd;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.Notification;
import com.orhanobut.logger.Logger;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.util.Size;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.TasksServiceBackend;
import app.event.ApiError;
import app.event.ValueHolder;
import app.net.VoicePlayDialog;
import app.util2.ApiCallback;
import app.util2.NotificationHelper;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.calendar.CalendarEvent;
import app.util2.calendar.CalendarHelper;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import com.obbevel.mygold.Application;
import app.shared.base.TipHelper;
import app.ad.RewardAdManager;
import app.event.BalanceEvent;
import app.widget.TipPopup;
import app.shared.base.util.LinkTextParser;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.LongVideoFullscreenActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.Message;
import com.obbevel.mygold.service.FeedVideoItem;
import app.ad.VideoCardLoader;
import app.event.SessionOptions;
import app.util2.ImageEngineFactory;
import app.util2.TimeUtils;
import java.util.ArrayList;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import androidx.annotation.Nullable;
import com.obbevel.mygold.permission.RequestPermissionModel;
import app.PermissionCallback;
import app.event.ListItem;
import java.io.File;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.Button;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnUpFetchListener;
import app.util2.PermissionHelper;
import butterknife.internal.DebouncingOnClickListener;
import android.content.pm.ActivityInfo;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import app.answer.AnswerSuccessManager;
import app.event.LoginState;
import app.util2.EmojiHelper;
import com.lqr.audio.AudioPlayManager;
import android.content.res.ColorStateList;
import android.text.method.LinkMovementMethod;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Chat room screen for one room, keyed by roomType and roomId. It tells the server the user is
 * active in the room (status 1) on resume and login, and inactive (status 0) on stop. It also owns
 * the feed ads, banner and handlers that the lifecycle methods start and stop.
 * <p>
 * Chat room screen that loads room settings and paged messages, and mixes cached native feed ads
 * into the message list; it also receives ad loader callbacks as the loader's listener.
 * <p>
 * Chat room screen: a message list whose older history loads by pulling at the top, text, voice
 * and emoji input, a tools grid, and the withdraw, sign, saving and task boxes that report clicks
 * and post actions on the EventBus.
 * <p>
 * Chat room screen. One multi-type adapter binds messages, feed ads and Dp elements, and separate
 * adapters fill the tools and emoji panels.
 */
public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public View topBar;
    public TextView noticeText;
    public TextView taskText;
    public View toolsButton;
    public TextView taskDoneText;
    public TextView titleText;
    public LottieAnimationView signInAnim;
    public View emptyView;
    public LottieAnimationView redPacketAnim;
    /**
     * Latest room info from loadRoomInfo, replaced whole on each successful response. It stays
     * null until the first response arrives, which is why click handlers and ad choices check it
     * before reading ad ids, guide flags and actions.
     */
    public ChatsServiceBackend.GetInfoRes roomInfo;
    public LottieAnimationView taskAnim;
    public RecyclerView toolsList;
    public LottieAnimationView guideAnim;
    public RecyclerView emojiList;
    /**
     * Loader for the in-list feed ads. This fragment is its listener, so onAdCached reacts only
     * when the callback's loader is this one. loadRoomInfo drops and rebuilds it when the server's
     * msgFeedAd slot changes and leaves it null when no slot is configured, which bindFeedAd
     * treats as no ad.
     */
    public NativeFeedAdLoader feedAdLoader;
    public NativeFeedAdLoader bannerAdLoader;
    public View adView;
    public View noticeView;
    /**
     * Read by hasPendingItems for the dialog title; hasPendingItems returns false while it is
     * null.
     */
    public ChatsServiceBackend.RequireQttFAdRes qttAdInfo;
    public AdController adController;
    public View bannerView;
    public View signInView;
    public View taskView;
    /**
     * Shared with onAdCached and refreshTTVideoItems to find the visible rows; both return early
     * while it is null, which is the case before onCreateView runs.
     */
    public LinearLayoutManager layoutManager;
    public View taskDoneView;
    /**
     * handleAfkOut acts only while this is true, and clears it before scheduling the reload.
     */
    public boolean isAfk;
    public View guideView;
    public View rootView;
    public TextView guideText;
    /**
     * Root view of the layout. runPeriodicCheck hands it handleAfkOut as its pending action once
     * the user has been idle past the configured afk time.
     */
    public BlockAcsView blockAcsView;
    public TextView guideSubText;
    public int panelHeight;
    public TextView tipText;
    /**
     * Assigned in onCreateView together with layoutManager and messageAdapter; the scrolling code
     * reaches the newest row through messageAdapter.getItemCount() - 1.
     */
    public RecyclerView messageList;
    public TextView statusText;
    public EditText inputEdit;
    public TextView tipView;
    public OnItemClickListener emojiClickListener;
    public LottieAnimationView loadingAnim;
    public View floatView;
    public boolean isLoading;
    public String lastText;
    public long lastSendTime;
    /**
     * Work held back until login, such as a share asked for while logged out. loadRoomInfo runs it
     * once AppServer.hasBaseLogged() is true and then clears it, so it runs at most once.
     */
    public Runnable pendingRunnable;
    /**
     * Holds the displayed rows, which follow the messages list; ad rows are messages of type ad.
     * Code that calls notifyItemChanged with a list index adds getHeaderLayoutCount() to it first.
     */
    public QuickAdapter messageAdapter;
    public boolean hasMoreHistory;
    public ToolsQuickAdapter toolsAdapter;
    public boolean isViewCreated;
    public EmojisQuickAdapter emojisAdapter;
    public boolean isRewardShowing;
    public boolean isAdmin;
    public FileUploader fileUploader;
    public View calendarView;
    public long enterTime;
    public String roomType;
    public String roomId;
    public ChatsServiceBackend.Message lastMessage;
    public TextView onlineCountText;
    public boolean isJoined;
    /**
     * elapsedRealtime of the last loadMessages request; runPeriodicCheck waits 5 or 10 seconds
     * past it before polling again, unless the delayFetch deadline has passed.
     */
    public long lastFetchTime;
    public boolean isFetching;
    /**
     * Carries scheduleUpdate and the delayed sendPendingMessage; onDestroyView removes its
     * callbacks so they do not run once the views are gone.
     */
    public Handler mainHandler;
    public Handler pollHandler;
    public Notification eventItem;
    /**
     * Used for the 2 second reload after leaving afk and to defer the calendar reminder after the
     * permission result.
     */
    public Handler afkHandler;
    /**
     * Message being quoted or reacted to. postMessage copies its offset into withMsgId, a post
     * that gets a response clears it, and the reference box close button clears it as well.
     */
    public ChatsServiceBackend.Message selectedMessage;
    /**
     * Runs the one-second runPeriodicCheck loop; onResume restarts it, and onPause and onStop
     * remove its callbacks.
     */
    public Handler timerHandler;
    public String draftText;
    public long lastAfkCheckTime;
    public long lastScrollTime;
    public View inputContainer;
    public CustomDialog eventInfo;
    public TextView signInText;
    /**
     * Loaded messages in display order, oldest first: loadMessages reads the last offset to ask
     * for newer messages, and loadOlderMessages reads the first offset to ask for older ones.
     * Additions and clears change it together with the adapter data.
     */
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public int[] location = new int[2];
    public boolean hasPendingFetch = false;
    /**
     * Set by the first startRecording call that installs the recorder listener; later calls see it
     * and return true without installing another.
     */
    public boolean isPaused = false;
    /**
     * One-shot request for loadMessages to jump to the last row after its next non-empty batch.
     * Sends, returnToBottom and the scroll listener set it; the jump or an upward scroll clears
     * it.
     */
    public boolean isAtBottom = true;
    /**
     * Whether the list follows new messages. setAutoScroll(false) turns it off, runPeriodicCheck
     * turns it back on after a minute without a touch, and runPeriodicCheck and refreshAutoScroll
     * copy it into isAtBottom before fetching.
     */
    public boolean autoScroll = true;
    public boolean isHistoryLoaded = false;
    /**
     * Cache of native feed ads bound to ad rows, looked up by obtainFeedAd through positionTag,
     * the message offset. It holds six or fewer, since obtainFeedAd evicts one when more than five
     * are held before it may add another; onDestroyView releases and clears it.
     */
    public List<CachedAd> feedAds = new LinkedList<>();
    /**
     * Keys are Integer ids. A duplicate id replaces the earlier message.
     * Kept next to the ordered list in messages; the list order is what paging reads its next
     * offset from.
     */
    public Map<Integer, ChatsServiceBackend.Message> messageById = new HashMap<>();
    /**
     * Keeps loadMessages from starting a request while one is in flight; both callbacks clear it.
     */
    public boolean isFetchingMessages = false;
    public boolean isInputFocused = false;
    /**
     * Set while a delayed refresh for a push to this room is queued, so further pushes in that
     * window queue nothing more.
     */
    public boolean chatMessagePending = false;
    /**
     * While true, loadMessages does nothing. onPause, the red packet dialog and handleVideoStopAd
     * set it; onStart, onResume, the dialog's onClose and the pin ad callback clear it.
     */
    public boolean isRefreshing = false;
    public long lastActionTime = 0L;
    /**
     * Dp elements currently placed in TTVideo rows. convertElement removes and destroys one when
     * its row is bound to another message, and onDestroyView destroys the rest.
     */
    public LinkedList<IDPElement> adElements = new LinkedList<>();
    /**
     * Parsed from the sign-in info's calendar JSON when the user asks for a reminder;
     * addCalendarReminder does nothing while it is null.
     */
    public CalendarInfo calendarInfo = null;
    /**
     * The report box (report_box), shown in report selection mode; footerView below is the bottom
     * bar, hidden in that mode.
     */
    public View headerView;
    public View footerView;
    /**
     * Shows the quoted message's sender and summary inside the reference box.
     */
    public TextView referenceText;
    public TextView countView;
    /**
     * delayFetch from the last message response, in seconds; while positive, runPeriodicCheck
     * moves the chatId deadline forward by this much each time it passes.
     */
    public int adIntervalSeconds;
    public OnItemClickListener itemClickListener;
    public boolean footerVisible;
    public boolean inited;
    /**
     * Share text fetched by shareRoom and reused for later shares that bring no text of their own.
     */
    public String defaultShareText;
    public long lastClickTime;
    /**
     * The double-check dialog built by hasPendingItems.
     */
    public CustomDialog adCache;
    /**
     * True in report selection mode: convert shows the per-row checkboxes and ticks the messages
     * already in messageById. showMessageList sets it and closeInputPanel clears it.
     */
    public boolean inputVisible = false;
    /**
     * Native ad loader for dialog bottoms, built from roomInfo.dlgBottomAd without a listener.
     * loadRoomInfo rebuilds it only when the slot id changes and sets it to null when no slot is
     * configured.
     */
    public NativeFeedAdLoader rewardLoader;
    /**
     * Whether the input row is shown; the showInput button flips it through setInputShown.
     */
    public boolean inputShown;
    /**
     * True between a press on the voice button that started recording and its release; the list's
     * touch listener leaves focus alone meanwhile.
     */
    public boolean recording;
    public boolean tasksOpened;
    public boolean adShown;
    public boolean adPending;
    /**
     * Also read by notifyNewMessages, which plays no sound while it is true; onResume clears it.
     */
    public boolean isLoadingHistory;

    /**
     * Static, so it is shared by every instance of the fragment in the process. onResume sets it
     * the first time it posts the login prompt for a logged-out user, and later resumes skip the
     * prompt.
     */
    public static boolean initialized; // 自动滚动

    /**
     * Set by release(); the next onResume that has no queued ad clears it instead of posting the
     * delayed upload of ad records.
     */
    public boolean adStopped;
    /**
     * Notification that release() dismisses and drops.
     */
    public Notification adHelper2;
    public TextView balanceText;
    public View topView;
    public TextView tipTextView;
    public LottieAnimationView fingerAnimation;
    public View loadingView;
    public View emojiPanel;
    public View headerBar;
    public View tabBar;
    public TextView roomTitleText;
    public LottieAnimationView guideAnimation;
    public boolean viewCreated;
    public String pendingAction;
    public boolean firstResume;
    public Handler handler;
    public Handler fetchHandler;
    public TextView levelText;
    public boolean loaded = false;
    public boolean firstLoad = true;
    public boolean paused = false;
    public View toolsPanel;
    public TextView titleView;
    /**
     * Loader handed to the red packet dialog and started just before the dialog opens;
     * onDestroyView clears its cache.
     */
    public NativeFeedAdLoader newerLoader;
    /**
     * Supplies Dp elements for TTVideo rows through pollElement. Its success callback rebinds
     * empty TTVideo rows, and its click callback queues the video stop ad.
     */
    public VideoCardLoader bannerHelper;
    public View inputLayout;
    /**
     * Makes runPeriodicCheck hand the afk action to blockAcsView a single time.
     */
    public boolean afkShown;
    public View replyView;
    /**
     * Marks an interstitial as waiting for the next onResume, paired with pendingMessage (a close
     * ad for that message) or lastAction (an ad id). onResume clears it on each pass.
     */
    public boolean hasMore;
    /**
     * Ad id queued by handleVideoStopAd for the next onResume; loadRoomInfo clears it when the
     * server moves the screen to another room id.
     */
    public String lastAction;
    /**
     * Deadline in elapsedRealtime milliseconds for the next forced poll, derived from delayFetch;
     * 0 means no deadline.
     */
    public long chatId;
    /**
     * Asks the next successful loadRoomInfo to empty the list and fetch it again; refresh, onLogin
     * and handleData set it.
     */
    public boolean needsRefresh;
    /**
     * Message whose close ad onResume shows through showCloseAd when hasMore is set.
     */
    public Message pendingMessage;
    public long lastMenuOpenTime;
    /**
     * True while the long press menu is open; the list's touch listener does not clear focus then.
     */
    public boolean menuShowing;
    /**
     * Carries the delayed upload of ad records posted by onResume; it is cleared on pause, on stop
     * and when the video stop ad starts.
     */
    public Handler adHandler;
    public Handler uiHandler;
    public View contentView;
    /**
     * While true, link spans in message text ignore clicks.
     */
    public boolean isOnline = false;
    public long lastNotifyTime;
    /**
     * The quote reference box above the input, visible while a message is quoted.
     */
    public View emptyView2;
    public TextView taskName;
    public TextView taskDesc;
    public LottieAnimationView progressAnimation;
    /**
     * Shown when auto scroll is turned off; tapping it scrolls to the last row and sets
     * isAtBottom.
     */
    public View returnToBottom;
    public LottieAnimationView withdrawFinger;
    public LottieAnimationView signFinger;
    public LottieAnimationView taskFinger;
    public View floatBox;
    public View withdrawBox;
    public View progressBox;
    public View taskBox;
    public View signBox;
    public View signHot;
    public View taskHot;
    public TextView signName;
    public TextView signDesc;
    public TextView savingName;
    public TextView savingDesc;
    public View savingBox;
    public LottieAnimationView savingFinger;
    public View savingHot;
    /**
     * Switches the input row between the text field and the hold-to-talk button; the microphone
     * button flips it.
     */
    public boolean voiceMode;
    /**
     * Both this and inputActive keep the recording popup from opening in initTipView.
     * showSoftInput sets this one and losing focus clears it; inputActive mirrors the text field's
     * focus.
     */
    public boolean keyboardOpen;
    public boolean inputActive;
    /**
     * Disabled while sendTextWithLock waits for the post to return.
     */
    public View sendButton;
    public Notification feedAdCache;
    public boolean noticeShown = false;
    public View dialogAnchor;
    /**
     * When set, the next onResume clears it and skips loading room info and messages that one
     * time.
     */
    public boolean isDirty;
    /**
     * Centre of withdrawBox, passed by openPopupAt to the reward animation.
     */
    public int[] anchorLocation = new int[2];
    /**
     * View types from getDefItemViewType, mapped to layouts in onCreateDefViewHolder. Each message
     * type maps to one of them, and red packets map to two depending on their stored read state.
     */
    public static final int TYPE_AD = 100;
    public static final int TYPE_NOTIFY = 101;
    public static final int TYPE_MESSAGE_NORMAL = 1;
    public static final int TYPE_MESSAGE_VOICE = 3;
    public static final int TYPE_MESSAGE_IMAGE = 4;
    public static final int TYPE_MESSAGE_VIDEO = 5;
    public static final int TYPE_MESSAGE_REDPACKET = 6;
    public static final int TYPE_MESSAGE_REDPACKET_OPENED = 7;
    public static final int TYPE_MESSAGE_SIGN = 8;
    public static final int TYPE_MESSAGE_ACTION = 9;
    public static final int TYPE_MESSAGE_TTVIDEO = 10;
    public TextView tipsView;
    public LottieAnimationView lottieView;


    /**
     * Reminder built from the sign-in info's calendar JSON. start and end are in seconds and are
     * multiplied by 1000 for the event, so start 3600 becomes 3600000 ms. type goes to
     * updateCalendar; title, desc, local and rule go into the CalendarEvent.
     */
    public static class CalendarInfo {
        public String desc;
        public int start;
        public int end;
        public String type;
        public String rule;
        public String local;
        public String title;
    }

    /**
     * Grid of the room's tools from roomInfo.tools, in 4 columns; a tap closes the panel and
     * passes the tool's action and params to handleChatAction.
     */
    public static final class ToolsQuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Tool, BaseViewHolder> {
        public ToolsQuickAdapter(List<ChatsServiceBackend.Tool> data) {
            super(R.layout.list_item_chat_room_tool, data);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Tool tool) {
            holder.setText(R.id.title, tool.name);
            // The image is cleared before loading so a recycled cell does not keep the previous
            // tool's picture while loading, or when this tool has no image.
            ImageView imageView = holder.getViewOrNull(com.kwad.sdk.R.id.image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(tool.image)) {
                    NetworkConfig.getPicasso().load(tool.image).into(imageView);
                }
            }
        }
    }

    /**
     * Tag on a TTVideo row: the element placed in it and the offset of the message it was placed
     * for, so convertElement can keep the element when the same message is bound again.
     */
    public static class DpAdItem {
        public DpAdItem(IDPElement element, int position) {
            this.position = position;
            this.element = element;
        }
        public int position;
        public IDPElement element;
    }

    /**
     * Multi-type adapter for the message list. Layout id 0 is passed because onCreateDefViewHolder
     * picks the layout per view type. Implementing the two module interfaces lets the library
     * build load-more and up-fetch modules; onCreateView turns load-more off and up-fetch on.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> implements LoadMoreModule, UpFetchModule {
        public QuickAdapter() {
            super(0);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @NonNull
        @Override
        public BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseUpFetchModule(baseQuickAdapter);
        }

        /**
         * Binds the parts that the row layouts share (avatar click, avatar, name, report
         * checkbox), then hands the row to a type-specific method. The null checks on views cover
         * layouts that lack a part.
         */
        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.Message message) {
            View view = helper.getViewOrNull(com.obbevel.jinmiao.R.id.image_box);
            if (view != null) {
                // Tapping another user's avatar opens their page through openChat; tapping one's
                // own posts edit_profile for the host.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.self) {
                            openChat(message.from);
                        } else {
                            EventBus.getDefault().post(new ValueHolder("edit_profile"));
                        }
                    }
                });
            }

            ImageView imageView = helper.getViewOrNull(com.kwad.sdk.R.id.image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(message.avatar)) {
                    NetworkConfig.getPicasso().load(message.avatar).into(imageView);
                }
            }

            TextView nameView = helper.getViewOrNull(com.obbevel.jinmiao.R.id.name);
            if (nameView != null) {
                nameView.setText(EmojiHelper.parse(Strings.nullToEmpty(message.name), nameView));
            }

            CheckBox checkBox = helper.getViewOrNull(com.sigmob.sdk.R.id.selected);
            if (checkBox != null) {
                // The listener is replaced before setChecked below, so when this recycled checkbox
                // changes state it updates the entry of the message now bound, not the one bound
                // before. The offset is copied into a local the listener keeps.
                int offset = message.offset;
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            messageById.remove(Integer.valueOf(offset));
                        } else {
                            messageById.put(offset, message);
                        }
                    }
                });

                // Checkboxes show only in report selection mode, and their state is rebuilt from
                // messageById because the row may have been recycled from another message.
                if (inputVisible) {
                    checkBox.setVisibility(View.VISIBLE);
                    if (messageById.get(message.offset) != null) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            // The branch follows message.type, for which getDefItemViewType has already picked a
            // matching layout. Types without a branch get the fallback text in the normal text
            // layout.
            if ("text".equals(message.type)) {
                convertVoiceText(helper, message);
            } else if ("notify".equals(message.type)) {
                convertTextMessage(helper, message);
            } else if ("redpacket".equals(message.type)) {
                convertHelpFinger(helper, message);
            } else if ("voice".equals(message.type)) {
                convertBubble(helper, message);
            } else if ("image".equals(message.type)) {
                convertImage(helper, message);
            } else if ("video".equals(message.type)) {
                // Videos marked useTTVideo are filled with a Dp element instead of a thumbnail,
                // matching TYPE_MESSAGE_TTVIDEO.
                if ("useTTVideo".equals(message.value)) {
                    convertElement(helper, message);
                } else {
                    convertLargeImage(helper, message);
                }
            } else if ("ad".equals(message.type)) {
                convertAd(helper, message);
            } else if ("sign-in".equals(message.type)) {
                convertReadState(helper, message);
            } else if ("action".equals(message.type)) {
                convertImageContent(helper, message);
            } else {
                helper.setText(butterknife.R.id.text, "[当前版本不支持此消息]");
            }
        }


        /**
         * Sizes the image box before loading. With a known size the box comes from computeAdSize
         * within 84x84 to 267x180 dp, its height kept to 1.337 times its width, and the picture is
         * center-cropped into it; with width or height 0 the box wraps the content. The drawable
         * is cleared first so a recycled row does not show the previous picture.
         */
        public void convertImage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);
            if (contentImage != null) {
                contentImage.setImageDrawable(null);
                if (item.width != 0 && item.height != 0) {
                    Size size = computeAdSize(item.width, item.height, 84, 84, 267, 180, true);
                    ViewGroup.LayoutParams header = contentImage.getLayoutParams();
                    header.height = size.getHeight();
                    header.width = size.getWidth();
                    contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    contentImage.setAdjustViewBounds(false);
                    contentImage.setLayoutParams(header);
                } else {
                    ViewGroup.LayoutParams header = contentImage.getLayoutParams();
                    header.height = -2;
                    header.width = -2;
                    contentImage.setAdjustViewBounds(true);
                    contentImage.setLayoutParams(header);
                }

                // Target.SIZE_ORIGINAL asks Glide to decode at the source size instead of the size
                // of the view.
                if (!Strings.isNullOrEmpty(item.file))
                    Glide.with(contentImage.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            }
        }

        /**
         * Red packet row. The help finger animates only while roomInfo.finger0 is set and the
         * stored redpackFingerShow flag is false; handleChatRoomAction stores that flag when a
         * logged-in user opens a red packet. Otherwise a running animation is cancelled before
         * hiding, since the view may come from a row that was animating.
         */
        public void convertHelpFinger(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, item.text);
            holder.setText(R.id.desc, item.desc);
            LottieAnimationView finger = holder.getViewOrNull(R.id.help_finger);
            if (finger != null) {
                // MMKV mode 2 is MMKV.MULTI_PROCESS_MODE, the same store other calls open by
                // constant.
                MMKV globalKV = MMKV.defaultMMKV(2, null);
                if (!globalKV.getBoolean("redpackFingerShow", false) && roomInfo != null && roomInfo.finger0) {
                    finger.setVisibility(View.VISIBLE);
                    finger.playAnimation();
                } else {
                    if (finger.isAnimating()) {
                        finger.cancelAnimation();
                    }
                    finger.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Sign-in row. A positive stored read state dims the bubble to 30% and hides the unread
         * flag; signIn stores 1 on success and the server's error code otherwise, then rebinds the
         * rows.
         */
        public void convertReadState(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, item.text);
            holder.setText(R.id.desc, item.desc);
            View contentImage = holder.getViewOrNull(R.id.unread_flag);
            if (getReadState(item) > 0) {
                holder.getViewOrNull(R.id.msg_triangle).setAlpha(0.3f);
                holder.getViewOrNull(R.id.content_box).setAlpha(0.3f);
                contentImage.setVisibility(View.GONE);
            } else {
                holder.getViewOrNull(R.id.msg_triangle).setAlpha(1f);
                holder.getViewOrNull(R.id.content_box).setAlpha(1f);
                contentImage.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Clears the tag so a CachedAd left from a previous binding is not taken as this row's ad,
         * empties the container, then binds whatever obtainFeedAd returns for this message.
         */
        public void convertAd(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.itemView.setTag(null);
            // 广告容器
            FrameLayout adContainer = holder.getViewOrNull(R.id.ad_container);
            adContainer.removeAllViews();
            bindFeedAd(holder, item);
        }

        /**
         * Keeps the current element when the row is bound again for the same message offset.
         * Otherwise the old element is removed from adElements and destroyed, and a new one is
         * taken from bannerHelper; with none available the title is hidden and the container stays
         * empty, which refreshTTVideoItems later detects.
         */
        public void convertElement(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            Object tag = holder.itemView.getTag();
            if (tag instanceof DpAdItem) {
                DpAdItem dpAdItem = (DpAdItem) tag;
                if (dpAdItem.element != null && item.offset == dpAdItem.position) {
                    return;
                }
                // The loop stops right after the removal, so the LinkedList is not iterated
                // further once changed.
                for (IDPElement element : (LinkedList<IDPElement>) adElements) {
                    if (element == dpAdItem.element) {
                        adElements.remove(dpAdItem.element);
                        break;
                    }
                }
                dpAdItem.element.destroy();
                holder.itemView.setTag(null);
            }
            IDPElement element = bannerHelper.pollElement();

            // 广告容器
            ViewGroup adContainer = holder.getViewOrNull(R.id.content_image);
            adContainer.removeAllViews();
            if (element == null) {
                holder.setGone(R.id.text, true);
            } else {
                element.getApiDatas();
                if (Strings.isNullOrEmpty(element.getTitle())) {
                    holder.setGone(R.id.text, true);
                } else {
                    holder.setVisible(R.id.text, true);
                    holder.setText(R.id.text, element.getTitle());
                }

                // Tracking the element lets onDestroyView destroy it, and the tag records which
                // message it serves.
                adElements.push(element);
                holder.itemView.setTag(new DpAdItem(element, item.offset));
                adContainer.addView(element.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Video thumbnail, sized like convertImage but within 84x150 to 267x313 dp and without the
         * height-to-width limit.
         */
        public void convertLargeImage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);
            if (contentImage != null) {
                contentImage.setImageDrawable(null);
                if (item.width != 0 && item.height != 0) {
                    Size size = computeAdSize(item.width, item.height, 84, 150, 267, 313, false);
                    ViewGroup.LayoutParams header = contentImage.getLayoutParams();
                    header.height = size.getHeight();
                    header.width = size.getWidth();
                    contentImage.setAdjustViewBounds(false);
                    contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    contentImage.setLayoutParams(header);
                } else {
                    ViewGroup.LayoutParams header = contentImage.getLayoutParams();
                    header.height = -2;
                    header.width = -2;
                    contentImage.setAdjustViewBounds(true);
                    contentImage.setLayoutParams(header);

                }

                if (!Strings.isNullOrEmpty(item.file))
                    Glide.with(contentImage.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            }
        }

        /**
         * Action row: text and desc are rendered as HTML, and the image is cleared when no file is
         * given so a recycled row shows none.
         */
        public void convertImageContent(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, Html.fromHtml(item.text));
            holder.setText(R.id.desc, Html.fromHtml(item.desc));
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);

            if (!Strings.isNullOrEmpty(item.file))
                Glide.with(contentImage.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            else
                contentImage.setImageDrawable(null);
        }

        /**
         * Maps message.type to a view type. Red packets switch between two layouts by the stored
         * read state, so markRead followed by notifyDataSetChanged redraws them as opened.
         */
        @Override
        public int getDefItemViewType(int position) {
            ChatsServiceBackend.Message item = getData().get(position);
            if (TextUtils.equals(item.type, "text")) {
                return TYPE_MESSAGE_NORMAL;
            } else if (TextUtils.equals(item.type, "voice")) {
                return TYPE_MESSAGE_VOICE;
            } else if (TextUtils.equals(item.type, "image")) {
                return TYPE_MESSAGE_IMAGE;
            } else if (TextUtils.equals(item.type, "video")) {
                if (TextUtils.equals(item.value, "useTTVideo")) {
                    return TYPE_MESSAGE_TTVIDEO;
                }
                return TYPE_MESSAGE_VIDEO;
            } else if (TextUtils.equals(item.type, "redpacket")) {
                if (!isRead(item)) {
                    return TYPE_MESSAGE_REDPACKET;
                }
                return TYPE_MESSAGE_REDPACKET_OPENED;
            } else if (TextUtils.equals(item.type, "sign-in")) {
                return TYPE_MESSAGE_SIGN;
            } else if (TextUtils.equals(item.type, "action")) {
                return TYPE_MESSAGE_ACTION;
            } else if (TextUtils.equals(item.type, "ad")) {
                return TYPE_AD;
            } else if (TextUtils.equals(item.type, "notify")) {
                return TYPE_NOTIFY;
            } else {
                return super.getDefItemViewType(position);
            }
        }

        /**
         * Creates the holder for a view type; unknown types fall back to the normal text layout,
         * as convert does.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_MESSAGE_NORMAL) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_normal);
            } else if (viewType == TYPE_MESSAGE_VOICE) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_voice);
            } else if (viewType == TYPE_MESSAGE_IMAGE) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_image);
            } else if (viewType == TYPE_MESSAGE_VIDEO) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_video);
            } else if (viewType == TYPE_MESSAGE_REDPACKET) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_redpacket);
            } else if (viewType == TYPE_MESSAGE_REDPACKET_OPENED) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_redpacket_opened);
            } else if (viewType == TYPE_MESSAGE_SIGN) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_sign);
            } else if (viewType == TYPE_MESSAGE_ACTION) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_action);
            } else if (viewType == TYPE_MESSAGE_TTVIDEO) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_ttvideo);
            } else if (viewType == TYPE_AD) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_ad);
            } else if (viewType == TYPE_NOTIFY) {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_notify);
            } else {
                return createBaseViewHolder(parent, R.layout.list_item_chat_message_normal);
            }
        }

        /**
         * Text row (type text). The voice_playing mark shows when the message's action is voice.
         * Links become clickable through buildLinkedText and LinkMovementMethod, and a long press
         * on the text opens showMessageMenu for this row.
         */
        public final void convertVoiceText(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            if (TextUtils.equals(item.action, "voice")) {
                holder.setVisible(R.id.voice_playing, true);
            } else {
                holder.setVisible(R.id.voice_playing, false);
            }
            TextView text = holder.getViewOrNull(R.id.text);
            text.setText(buildLinkedText(item.text, text));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setLongClickable(false);
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder.itemView, item);
                    return true;
                }
            });
            View contentBox = holder.getViewOrNull(R.id.content_box);
            ImageView imageView = holder.getViewOrNull(R.id.msg_triangle);

            // Own messages get the self bubble and triangle tint, other users' messages white
            // ones.
            if (item.self) {
                if (imageView != null) {
                    imageView.setImageTintList(ColorStateList.valueOf(imageView.getResources().getColor(R.color.self_chat_background)));
                }
                text.setBackground(contentBox.getResources().getDrawable(R.drawable.chat_message_background_self));
            } else {
                if (imageView != null) {
                    imageView.setImageTintList(ColorStateList.valueOf(imageView.getResources().getColor(R.color.white)));
                }
                text.setBackground(contentBox.getResources().getDrawable(R.drawable.chat_message_background_v2));
            }
        }

        /**
         * Notify row: linked text and the long press menu, without bubble styling.
         */
        public final void convertTextMessage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            TextView textView = holder.getViewOrNull(R.id.text);
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder.itemView, item);
                    return true;
                }
            });
            textView.setText(buildLinkedText(item.text, textView));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Voice row (type voice). A click on the bubble is forwarded to the shared
         * itemClickListener with the data position, which leads to handleChatRoomAction. Without
         * text the row shows the duration followed by 秒. The unread flag shows for other users'
         * messages not yet read.
         */
        public void convertBubble(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            TextView desc = holder.getViewOrNull(R.id.text);
            holder.getViewOrNull(R.id.convert).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMessageMenu(holder.itemView, item);
                    return true;
                }
            });
            holder.getViewOrNull(R.id.convert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION means the holder has no place in the adapter at the moment, so
                    // the click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The adapter position counts header views, while the item click listener
                    // expects an index into the data.
                    position = position - messageAdapter.getHeaderLayoutCount();
                    itemClickListener.onItemClick(QuickAdapter.this, holder.itemView, position);
                }
            });
            if (Strings.isNullOrEmpty(item.text)) {
                holder.setText(R.id.text, item.duration + " 秒");
            } else {
                desc.setText(buildLinkedText(item.text, desc));
                desc.setMovementMethod(LinkMovementMethod.getInstance());
            }

            View contentBox = holder.getViewOrNull(R.id.content_box);
            View p = holder.getViewOrNull(R.id.unread_flag);
            if (item.self || isRead(item)) {
                p.setVisibility(View.GONE);
            } else {
                p.setVisibility(View.VISIBLE);
            }
            ImageView imageView = holder.getViewOrNull(R.id.msg_triangle);

            if (item.self) {
                if (imageView != null) {
                    imageView.setImageTintList(ColorStateList.valueOf(imageView.getResources().getColor(R.color.self_chat_background)));
                }
            } else {
                if (imageView != null) {
                    imageView.setImageTintList(ColorStateList.valueOf(imageView.getResources().getColor(R.color.white)));
                }
            }
            if (item.self) {
                contentBox.setBackground(contentBox.getResources().getDrawable(R.drawable.chat_message_background_self));
            } else {
                contentBox.setBackground(contentBox.getResources().getDrawable(R.drawable.chat_message_background_v2));
            }
        }

        /**
         * For ad rows, counts a display when the row's tag still holds the ad bound for this
         * message's offset. When the tag is missing or belongs to another offset, the row is
         * rebound through bindFeedAd and the new ad is counted. super runs after this.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            if (holder.getItemViewType() == TYPE_AD) {
                Object tag = holder.itemView.getTag();
                ChatsServiceBackend.Message item = messageAdapter.getItemOrNull(holder.getPosition());
                if (item != null && tag instanceof CachedAd && ((CachedAd) tag).offset == item.offset) {
                    onFeedAdShow((CachedAd) tag);
                } else if (item != null) {
                    if (tag instanceof CachedAd) {
                        Logger.d("feedAdEvent conflict");
                    }
                    holder.itemView.setTag(null);
                    CachedAd ad = bindFeedAd(holder, item);
                    if (ad != null) {
                        onFeedAdShow(ad);
                    }
                }
            }
            super.onViewAttachedToWindow(holder);
        }

        /**
         * The tag is read before super so the ad bound to this row is the one hidden; hideFeedAd
         * records whether it stayed visible long enough to count as seen.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
            Object tag = holder.itemView.getTag();
            super.onViewDetachedFromWindow(holder);
            if (tag instanceof CachedAd) {
                hideFeedAd((CachedAd) tag);
            }
        }
    }

    /**
     * Emoji grid of 7 columns with its own fixed list; load-more is turned off in onCreateView. A
     * tap by a logged-in user sends the emoji as a text message.
     */
    public static final class EmojisQuickAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
        public EmojisQuickAdapter() {
            super(R.layout.list_item_chat_emoji_item, getEmojis());
        }

        /**
         * Splits the comma list and copies its first 84 entries, which fill 12 rows of 7. The loop
         * needs at least 84 entries in the string.
         */
        public static List<String> getEmojis() {
            String codes = "😃,😄,😁,😆,😅,😂,🙂,🙃,😉,😊,😇,😍,😘,😗,☺️,😚,😙,😋,😛,😜,😝,🤑,🤗,🤔,🤐,😐,😑,😶,😏,😒,🙄,😬,😌,😔,😪,😴,😷,🤒,🤕,😵,😎,🤓,😕,😟,🙁,☹️,😮,😯,😲,😳,😦,😧,😨,😰,😥,😢,😭,😱,😖,😣,😞,😓,😩,😫,😤,😡,😠,😈,☠️,💩,💋,💔,❤️,💯,💣,👌,✌️,👍,👎,👏,🙏,🐵,🐶,🐷";
            String[] s = codes.split(",");
            List<String> sql = new LinkedList<>();
            for (int i = 0; i < 84; i++) {
                sql.add(s[i]);
            }
            return sql;
        }


        @Override
        public void convert(BaseViewHolder holder, String s) {
            holder.setText(R.id.title, s);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    /**
     * True for any positive stored state, so a sign-in error code above zero also counts as read.
     */
    public static boolean isRead(ChatsServiceBackend.Message message) {
        return getReadState(message) > 0;
    }

    // Read state of a message, stored per room and message offset.
    public static int getReadState(ChatsServiceBackend.Message message) {
        // With roomType "group", roomId "7" and offset 42 the key is "read:group:7:42".
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("read:" + message.roomType + ":" + message.roomId + ":" + message.offset, 0);
    }

    /**
     * Writes under the same key getReadState reads, in the multi-process store, and commits at
     * once so the next rebind sees it.
     */
    public static void setReadState(ChatsServiceBackend.Message message, int action) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("read:" + message.roomType + ":" + message.roomId + ":" + message.offset, action).commit();
    }

    /**
     * Stores state 1, which isRead counts as read.
     */
    public static void markRead(ChatsServiceBackend.Message message) {
        setReadState(message, 1);
    }

    /**
     * Dismiss callback of the video stop interstitial from onActivityResult: uploads ad records
     * and clears isRewardShowing.
     */
    private void dismissRewardAndReset() {
        RewardHelper.uploadAdRecords(getActivity());
        isRewardShowing = false;
    }

    /**
     * Dismiss callback of the close ad from showCloseAd; same two steps as above in the other
     * order.
     */
    private void onAdDismissed() {
        isRewardShowing = false;
        RewardHelper.uploadAdRecords(getActivity());
    }

    /**
     * Callback of the queued ad shown by onResume.
     */
    private void resetRewardAndDismiss() {
        isRewardShowing = false;
        RewardHelper.uploadAdRecords(getActivity());
    }

    /**
     * Posted with a delay from onAdCached, so it checks the activity state before scrolling, and
     * scrolls only while autoScroll is on.
     */
    private void scrollToBottomIfNeeded() {
        if (isActivityDestroyed() || isActivityFinishing()) return;
        if (autoScroll) messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void collapsePanel() {
        setPanelExpanded(false);
    }

    /**
     * Posted 1 second after an onResume that had no queued ad; uploads the recorded ad events.
     */
    private void dismissRewardDialog() {
        RewardHelper.uploadAdRecords(getActivity());
    }

    /**
     * Result of a voice upload and post. On success the list reloads and jumps to its end; on
     * failure the message from the upload or the post is shown when there is one.
     */
    private void handleRequestResult(boolean success, String s, String msg) {
        if (isActivityDestroyed() || isActivityFinishing()) return;

        if (success) {
            isAtBottom = true;
            loadMessages();
        } else if (!Strings.isNullOrEmpty(s)) {
            ToastUtils.show(getActivity(), s);
        }
    }

    /**
     * Runs after the delay set in onChatMessage. The pending flag is cleared first so the next
     * push can queue another refresh, then the list is fetched.
     */
    private void sendPendingMessage(final ChatMessage message) {
        chatMessagePending = false;
        refreshAutoScroll(message);
    }

    private void setStatusText(String s) {
        statusText.setText(s);
    }

    private void onRefreshRequested() {
        loadRoomInfo();
    }

    /**
     * Opens the keyboard for the input field and records it, which keeps the recording popup from
     * opening.
     */
    private void showSoftInput() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(inputEdit, 0);
        keyboardOpen = true;
    }

    /**
     * Action blockAcsView runs when the user comes back from afk, set in runPeriodicCheck. After 2
     * seconds the list is emptied and the newest page loaded.
     */
    private void handleAfkOut() {
        if (!isAfk) {
            return;
        }

        isAfk = false;
        Logger.d("Afk out");
        afkHandler.postDelayed(() -> {
            clearAndReloadMessages();
        }, 2000L);
    }

    /**
     * Emptying messages makes loadMessages ask for the first page (offset -1, count -10) rather
     * than messages after the last one.
     */
    private void clearAndReloadMessages() {
        messages.clear();
        messageAdapter.setNewData(null);

        loadMessages();
    }

    /**
     * Finish callback of the close ad; release() marks ads as stopped so the next onResume skips
     * the delayed record upload.
     */
    private void onAdFinished() {
        release();
    }

    private void onInputText(String html) {
        handleInputText(html);
    }

    /**
     * Shows an interstitial after a message dialog closes. Red packets use rewardCancelAd with ad
     * position 1, other messages dlgCloseAd with an empty position. Nothing happens when roomInfo
     * is missing, the message has showAd false, the id is empty, or RewardHelper reports the limit
     * reached for this room, message and position.
     */
    public final void showCloseAd(ChatsServiceBackend.Message message) {
        if (roomInfo != null) {
            String adId, adCount;
            boolean isRedPacket = "redpacket".equals(message.type);

            if (isRedPacket) {
                adId = roomInfo.rewardCancelAd;
                adCount = "1";
            } else {
                adId = roomInfo.dlgCloseAd;
                adCount = "";
            }

            if (message.showAd && !Strings.isNullOrEmpty(adId)) {
                Map<String, String> bundle = ImmutableMap.of(
                        "roomType", Strings.nullToEmpty(roomType),
                        "roomId", Strings.nullToEmpty(roomId),
                        "msgId", "" + message.offset,
                        "msgUid", "" + Strings.nullToEmpty(message.from)
                );

                // The ad info is set before the limit check and the load, so the records carry the
                // room and the message.
                RewardHelper.setAdInfo(bundle);

                if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), "" + message.offset, adCount, 1)) {
                    release();
                    InterstitialAdManager.loadAdWithCallbacks(getActivity(), "", adId, () -> {
                        onAdDismissed();
                    }, () -> {
                        onAdFinished();
                    });
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the button's space in the layout when hidden.
     */
    public void setBackButtonVisible(boolean visible) {
        View view = rootView;
        if (view == null) {
            return;
        }
        view.findViewById(com.obbevel.jinmiao.R.id.back_btn).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Handles a reaction from VoicePlayDialog, opened by showMessageDetail after muting sound:
     * sound is unmuted and ad records uploaded, then 1 quotes the message, and 2 or 3 send a
     * thumbs up or thumbs down emoji as a reply by setting selectedMessage so postMessage links
     * it. Other ids do nothing more.
     */
    private void onMessageMenuClick(ChatsServiceBackend.Message selectedMessage, int menuId) {
        SoundPlayer.unmute();
        RewardHelper.uploadAdRecords(getActivity());
        if (menuId == 1) {
            quoteMessage(selectedMessage);
        } else if (menuId == 2) {
            this.selectedMessage = selectedMessage;
            sendTextMessage("👍");
        } else if (menuId == 3) {
            this.selectedMessage = selectedMessage;
            sendTextMessage("👎");
        }
    }

    /**
     * Close callback of a shown feed ad: removes the adapter row with the same offset, drops the
     * ad from the cache and reports the close. The messages list keeps its entry.
     */
    private void removeFeedAd(ChatsServiceBackend.Message message, CachedAd adItem) {
        int index = Iterators.indexOf(messageAdapter.getData().iterator(), tmp -> message.offset == tmp.offset);
        if (index >= 0) messageAdapter.remove(index);
        feedAds.remove(adItem);
        report("onAdCloseButtonClick", "ChatFeedAd", null);
    }

    /**
     * Places the cached ad for this message's offset into the row. Returns null when the holder is
     * null, no loader exists, or obtainFeedAd has nothing yet; the container then stays empty
     * until onAdCached rebinds it. The ad goes into the row tag, which the attach and detach
     * handlers read.
     */
    public final CachedAd bindFeedAd(BaseViewHolder holder, ChatsServiceBackend.Message message) {
        if (holder == null) return null;
        FrameLayout adContainer = holder.getViewOrNull(com.obbevel.jinmiao.R.id.ad_container);

        if (feedAdLoader == null) return null;

        CachedAd adItem = obtainFeedAd(message.offset);

        if (adItem != null) {
            Logger.d("feedAdEvent show " + message.offset);
            holder.itemView.setTag(adItem);
            adContainer.removeAllViews();
            // Detach the ad view from any container it is still attached to
            ViewGroup vg = (ViewGroup) adItem.view.getParent();
            if (vg != null) vg.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.addView(adItem.view, params);
            // show receives the close action, which removes the row through removeFeedAd.
            adItem.show(getActivity(), () -> removeFeedAd(message, adItem));
        } else Logger.d("feedAdEvent empty " + message.offset);

        return adItem;
    }

    public void setFooterVisible(boolean visible) {
        // The state is kept even while footerView is not yet looked up.
        this.footerVisible = visible;
        if (footerView == null) return;
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }


    /**
     * Enters report selection mode: rows show checkboxes, the report box appears, and the quote
     * box and bottom bar hide. closeInputPanel leaves the mode.
     */
    public final void showMessageList() {
        this.inputVisible = true;
        this.messageAdapter.notifyDataSetChanged();

        this.headerView.setVisibility(View.VISIBLE);
        emptyView2.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Chooses the text: the given one, else the cached defaultShareText, else it fetches share
     * info behind a loading popup that blocks back presses, caches the text and shows the dialog.
     * The popup is dismissed in both callbacks; an error code or failed response shows the network
     * toast.
     */
    public final void shareRoom(final String text) {
        String shareText = defaultShareText;
        if (!Strings.isNullOrEmpty(text)) {
            shareText = text;
        }

        if (Strings.isNullOrEmpty(shareText)) {
            BasePopupView loadingPopup = new XPopup.Builder(getActivity())
                    .popupAnimation(PopupAnimation.NoAnimation)
                    .enableDrag(false).hasShadowBg(true)
                    .dismissOnBackPressed(false)
                    .asLoading(null, R.layout.loading).show();

            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                    .getShareInfo(roomType, roomId).enqueue(new ApiCallback<ChatsServiceBackend.GetShareRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.GetShareRes> call, Throwable t) {
                    loadingPopup.dismiss();
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.GetShareRes> call, Response<ChatsServiceBackend.GetShareRes> response) {
                    loadingPopup.dismiss();

                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().error != 0) {
                            ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                            return;
                        }

                        defaultShareText = response.body().text;
                        showShareDialog(defaultShareText);
                    } else {
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                    }
                }
            });
        } else {
            showShareDialog(shareText);
        }
    }

    /**
     * The share button dismisses the dialog and posts share_wx with the text for the host.
     */
    public final void showShareDialog(final String shareText) {
        CustomDialog.build((AppCompatActivity) getActivity(), R.layout.share_withwechat_dlg, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                view.findViewById(R.id.close).setOnClickListener(v -> dialog.doDismiss());
                view.findViewById(R.id.button).setOnClickListener(n -> {
                    dialog.doDismiss();

                    EventBus.getDefault().post(new ValueHolder("share_wx", shareText));
                });
            }
        }).show();
    }

    /**
     * Opens a voice message: marks it read, hides the unread flag on the tapped row when there is
     * one, mutes sound and shows VoicePlayDialog. The dialog's reward ad is roomInfo.voiceDlgAd
     * when the message allows ads; reactions go to onMessageMenuClick, which unmutes.
     */
    public final void showMessageDetail(final ChatsServiceBackend.Message message, View anchor) {
        markRead(message);

        if (anchor != null) {
            View unreadFlag = anchor.findViewById(R.id.unread_flag);
            unreadFlag.setVisibility(View.GONE);
        }

        SoundPlayer.mute();
        String thirdSdkRewardAd = null;

        if (message.showAd && roomInfo != null) {
            thirdSdkRewardAd = roomInfo.voiceDlgAd;
        }

        VoicePlayDialog.show((AppCompatActivity) getActivity(), message, thirdSdkRewardAd,
                reaction -> onMessageMenuClick(message, reaction), true);
    }

    /**
     * The isLoadingHistory flag blocks a second up-fetch while one is in flight. Every exit must clear
     * setUpFetching, and every callback must reset the flag, or paging stops for good.
     */
    public final void loadOlderMessages() {
        // A second up-fetch while one runs is dropped, but the module's flag is still cleared so
        // the library can fire again later.
        if (this.isLoadingHistory) {
            messageAdapter.getUpFetchModule().setUpFetching(false);
            return;
        }

        // With nothing loaded there is no oldest offset to page back from.
        if (this.messages.isEmpty()) {
            messageAdapter.getUpFetchModule().setUpFetching(false);
            return;
        }

        // messages.get(0) is the oldest loaded message; its offset goes out with count -10 and the
        // returned items are put in front of the list.
        int lastId = messages.get(0).offset;
        Logger.i("upFetch start " + lastId);

        this.isLoadingHistory = true;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMessages(roomType, roomId, lastId, -10).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                messageAdapter.getUpFetchModule().setUpFetching(false);
                isLoadingHistory = false;

                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An empty page ends the fetch without changes; up-fetch stays enabled, so
                    // pulling again asks once more.
                    if (response.body().items != null && !response.body().items.isEmpty()) {
                        prependMessages(response.body().items);

                        Logger.i("upFetch end " + response.body().items.size());
                        messageAdapter.getUpFetchModule().setUpFetching(false);
                    } else {
                        messageAdapter.getUpFetchModule().setUpFetching(false);
                    }
                    isLoadingHistory = false;
                } else {
                    messageAdapter.getUpFetchModule().setUpFetching(false);
                    isLoadingHistory = false;
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }


    /**
     * Adds the sign-in reminder from calendarInfo to the device calendar. With requestPermission
     * true and write access missing on API 23 and above, it asks for WRITE_CALENDAR with request
     * code 2 and returns; after a grant onRequestPermissionsResult calls again with false, so that
     * call does not ask a second time.
     */
    public final void addCalendarReminder(boolean requestPermission) {
        if (calendarInfo == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && requestPermission
                && getActivity().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 2);
            return;
        }
        // start and end are seconds turned into milliseconds; the cast to long comes before the
        // multiply, so values above about 2.1 million seconds do not overflow int.
        CalendarEvent eventRemind = new CalendarEvent
                (Strings.nullToEmpty(calendarInfo.title), Strings.nullToEmpty(calendarInfo.desc), Strings.nullToEmpty(calendarInfo.local),
                        (long) calendarInfo.start * 1000, (long) calendarInfo.end * 1000, 0, calendarInfo.rule);

        try {
            // insertEvent returning 0 counts as success; the server is then told the reminder
            // type, and its response posts an ApiError event whatever its status. Other results or
            // an exception show the failure toast and report it.
            if (CalendarHelper.insertEvent(getActivity(), eventRemind) == 0) {
                report("OK", "WRITE_CALENDAR", null);
                ToastUtils.show(getActivity(), "已为你添加提醒");
                NetworkConfig.getApiRetrofit().create(TasksServiceBackend.class).updateCalendar(calendarInfo.type).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        EventBus.getDefault().post(new ApiError());
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
            } else {
                report("fail", "WRITE_CALENDAR", null);
                ToastUtils.show(getActivity(), "添加提醒失败");
            }
        } catch (Exception e) {
            report("Exception", "WRITE_CALENDAR", ImmutableMap.of("msg", Strings.nullToEmpty(e.getMessage())));
            ToastUtils.show(getActivity(), "添加提醒失败");
        }
    }

    /**
     * Merges a newer page into the list. Items of type modify carry a JSON Message in value that
     * patches the loaded message with the same offset and redraws its row; other items are
     * appended to both messages and the adapter in order. Modify items with an empty value or JSON
     * that parses to null are skipped.
     */
    public final void applyModifiedMessages(List<ChatsServiceBackend.Message> items) {
        List<ChatsServiceBackend.Message> newItems = new LinkedList<>();

        for (ChatsServiceBackend.Message i : items) {
            if (!"modify".equals(i.type)) {
                newItems.add(i);
                continue;
            }

            if (Strings.isNullOrEmpty(i.value)) {
                continue;
            }

            Gson gson = new Gson();
            ChatsServiceBackend.Message update = gson.fromJson(i.value, ChatsServiceBackend.Message.class);

            if (update == null) {
                continue;
            }

            for (int k = 0; k < messages.size(); ++k) {
                ChatsServiceBackend.Message old = messages.get(k);

                // Matching is by offset; if several loaded messages share it, each one is patched.
                if (update.offset != old.offset) {
                    continue;
                }

                // Only non-null strings and non-zero numbers are copied, so a patch cannot clear a
                // field or set width, height or duration to 0. For example an update with text set
                // and file null changes the text and keeps the file.
                if (update.type != null) {
                    old.type = update.type;
                }

                if (update.text != null) {
                    old.text = update.text;
                }

                if (update.desc != null) {
                    old.desc = update.desc;
                }

                if (update.value != null) {
                    old.value = update.value;
                }

                if (update.action != null) {
                    old.action = update.action;
                }

                if (update.param0 != null) {
                    old.param0 = update.param0;
                }

                if (update.param1 != null) {
                    old.param1 = update.param1;
                }

                if (update.file != null) {
                    old.file = update.file;
                }

                if (update.width != 0) {
                    old.width = update.width;
                }

                if (update.height != 0) {
                    old.height = update.height;
                }

                if (update.duration != 0) {
                    old.duration = update.duration;
                }

                // The row index adds the header views to the list index.
                messageAdapter.notifyItemChanged(k + messageAdapter.getHeaderLayoutCount());
            }
        }

        messages.addAll(newItems);
        messageAdapter.addData(newItems);
    }

    /**
     * Puts a page of older messages in front of both the list and the adapter, keeping their
     * order. Modify items are dropped here without being applied.
     */
    public final void prependMessages(List<ChatsServiceBackend.Message> items) {
        List<ChatsServiceBackend.Message> newItems = new LinkedList<>();

        for (ChatsServiceBackend.Message i : items) {
            if (!"modify".equals(i.type)) {
                newItems.add(i);
            }
        }

        messages.addAll(0, newItems);
        messageAdapter.addData(0, newItems);

    }

    /**
     * Starts a reply: the reference box shows the sender's name and a summary, the text for text
     * messages and a bracketed label for voice, red packet, image and video, nothing after the
     * colon otherwise. The label goes through Html.fromHtml, so markup in the text is rendered.
     * The keyboard opens 100 ms later, after the field has asked for focus.
     */
    public final void quoteMessage(ChatsServiceBackend.Message message) {
        selectedMessage = message;
        String name = Strings.nullToEmpty(message.name) + ": ";
        if ("text".equals(message.type)) {
            name += message.text;
        } else if ("voice".equals(message.type)) {
            name += "[语音]";
        } else if ("redpacket".equals(message.type)) {
            name += "[红包]";
        } else if ("image".equals(message.type)) {
            name += "[图片]";
        } else if ("video".equals(message.type)) {
            name += "[视频]";
        }

        referenceText.setText(Html.fromHtml(name));

        emptyView2.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        inputEdit.postDelayed(() -> showSoftInput(), 100);
    }

    /**
     * Fits a source size into a box: converts px to dp, widens to the minimum width, widens so the
     * height reaches minHeight, caps the width, caps the height by narrowing the width, then with
     * limitRatio widens so the height is at most 1.337 times the width, and converts back to px.
     * Callers pass non-zero sizes, since the steps divide by them.
     */
    public final Size computeAdSize(int sourceWidth, int sourceHeight, int minWidth, int minHeight,
                                    int maxWidth, int maxHeight, boolean limitRatio) {
        float imageWidth = ScreenUtils.pxToDp(getContext(), sourceWidth);
        float imageHeight = ScreenUtils.pxToDp(getContext(), sourceHeight);

        // Example with a 300x600 dp source, minimum 84x84, maximum 267x180 and limitRatio: width
        // starts at 300 and is capped to 267, giving height 534; that exceeds 180, so width
        // becomes 90 and height 180; the ratio step then widens to 180 / 1.337, about 134.6 dp.
        float width = minWidth;
        if (!(imageWidth < width)) {
            width = imageWidth;
        }

        // For a wide 400x50 dp source this sets width to 84 * 400 / 50 = 672, which the next cap
        // cuts to 267, leaving height 33.4; minHeight is not kept when the maximum width wins.
        if (imageHeight * width / imageWidth < minHeight) {
            width = minHeight * imageWidth / imageHeight;
        }

        if (width > maxWidth) {
            width = maxWidth;
        }

        float height = imageHeight * width / imageWidth;

        if (height > maxHeight) {
            width = imageWidth * maxHeight / imageHeight;
            height = maxHeight;
        }

        // Widen the box so its height is at most 1.337 times its width
        if (limitRatio) {
            double tallHeight = height;
            if (tallHeight > width * 1.337) {
                width = (float) (tallHeight / 1.337);
            }
        }

        width = ScreenUtils.dp2px(getActivity(), width);
        height = ScreenUtils.dp2px(getActivity(), height);

        return new Size((int) width, (int) height);
    }

    /**
     * Skipped while hidden. Uses a light status bar and clears flag 1024, the value of
     * WindowManager.LayoutParams.FLAG_FULLSCREEN, so the status bar shows on this screen.
     */
    public void applyStatusBar() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), true);
        getActivity().getWindow().clearFlags(1024);
    }

    /**
     * Shows or hides the permission note box for roomInfo.reqPms: 0 does nothing, 1 is
     * notifications and 2 is the permission to install apps. It needs a logged-in user and loaded
     * room info. When the permission is already in place the box is hidden and the method returns;
     * otherwise the note is filled from pmsTitle, pmsReward and pmsDesc.
     */
    public final void checkPermissionNote() {
        if (!AppServer.hasBaseLogged()) {
            return;
        }
        ChatsServiceBackend.GetInfoRes info = roomInfo;
        if (info == null) {
            return;
        }
        int reqPms = info.reqPms;
        if (reqPms == 0) {
            return;
        }
        // With notifications enabled, a note still on screen is hidden and the grant reported, and
        // the chat service starts when the config enables it.
        if (reqPms == 1 && NotificationHelper.isEnabled(getActivity())) {
            View noteBox = rootView.findViewById(R.id.note_box);
            if (noteBox.getVisibility() == View.VISIBLE) {
                noteBox.setVisibility(View.GONE);
                report("pushEnabled", "requirePermission", null);
                if (AppServer.getConfig(getActivity()).enableService) {
                    ChatService.startChatService(getActivity());
                }
            }
            return;
        }
        // Below API 26 there is no per-app install permission to ask for, so the note is hidden.
        if (roomInfo.reqPms == 2 && (Build.VERSION.SDK_INT < 26
                || getActivity().getPackageManager().canRequestPackageInstalls())) {
            rootView.findViewById(R.id.note_box).setVisibility(View.GONE);
            return;
        }
        // The time is read from key checkPermissionTime followed by the reqPms value, 0 when
        // absent, so the first check shows the note.
        long checkTime = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getLong("checkPermissionTime:" + roomInfo.reqPms, 0L);
        // Show the note at most once a day
        if (System.currentTimeMillis() > checkTime + 86400000L) {
            ((TextView) rootView.findViewById(R.id.note_title)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsTitle)));
            // With no reward text the money icon is hidden; the text is set either way.
            if (Strings.isNullOrEmpty(roomInfo.pmsReward)) {
                rootView.findViewById(R.id.money).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.money_note)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsReward)));
            } else {
                rootView.findViewById(R.id.money).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.money_note)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsReward)));
            }
            ((TextView) rootView.findViewById(R.id.note_desc)).setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.pmsDesc)));
            rootView.findViewById(R.id.note_box).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a tap on the floating ad box: stores qttadClicked, hides the box and its finger,
     * then moves the ad view from float_ad into a double-check dialog. Returns false when room
     * info, qttAdInfo or the ad view is missing, true when the dialog is shown. The storing and
     * hiding come before the checks, so they take effect even when it returns false.
     */
    public final boolean hasPendingItems() {
        MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);

        mmkv.putBoolean("qttadClicked", true);
        lastClickTime = 0;
        floatBox.setVisibility(View.GONE);
        this.rootView.findViewById(R.id.ad_finger).setVisibility(View.GONE);

        if (this.roomInfo == null || qttAdInfo == null) {
            return false;
        }

        FrameLayout view = rootView.findViewById(R.id.float_ad);

        View adView = view.getChildAt(0);
        if (adView == null) {
            return false;
        }

        // The view is detached from float_ad first, because a view that still has a parent cannot
        // be added to the dialog's container.
        view.removeAllViews();

        adCache = CustomDialog.show((AppCompatActivity) getActivity(), R.layout.qtt_float_ad_double_check, new CustomDialog.OnBindView() {
            @Override
            public void onBind(CustomDialog dialog, View view) {
                ChatRoomFragment.this.report("doubleCheckShow", "QttPullAliveAd", null);

                TextView desc = view.findViewById(R.id.desc);

                if (qttAdInfo != null && !Strings.isNullOrEmpty(qttAdInfo.title)) {
                    desc.setText(Html.fromHtml(qttAdInfo.title));
                }

                LinearLayout container = view.findViewById(R.id.ad_container);
                container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ChatRoomFragment.this.report("doubleCheckClose", "QttPullAliveAd", null);
                    }
                });

                view.findViewById(R.id.close).setOnClickListener(n -> {
                    dialog.doDismiss();
                    ChatRoomFragment.this.report("doubleCheckCancel", "QttPullAliveAd", null);
                });
            }
        });

        return true;
    }

    /**
     * Handles confirmWithdraw: returns when cash is null, otherwise parses cash as a
     * WithdrawConfigItem and starts the withdraw session with "pin"; room info reloads when it
     * completes.
     */
    public final void showWithdrawDialog(String loc, String cash, String token) {
        if (cash == null) {
            return;
        }

        Gson gson = new Gson();
        ChatsServiceBackend.WithdrawConfigItem cashItem = gson.fromJson(cash, ChatsServiceBackend.WithdrawConfigItem.class);
        WithdrawOkDialog.requestSessionAndWithdraw((AppCompatActivity) getActivity(),
                "pin", cashItem, () -> loadRoomInfo());
    }


    /**
     * Removes a member from the room, an owner action from the message menu. On error 0 the list
     * refreshes; the server's message is toasted for any parsed response.
     */
    public final void deleteMember(String from) {
        ChatsServiceBackend.DeleteMembersReq req = new ChatsServiceBackend.DeleteMembersReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.member = from;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).deleteMembers(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        scheduleUpdate();
                    }

                    ToastUtils.show(getActivity(), response.body().message + "");
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Recalls a message by its offset. On success isAtBottom is cleared so the refresh keeps the
     * scroll position.
     */
    public final void deleteMessage(ChatsServiceBackend.Message message) {
        ChatsServiceBackend.DeleteMessageReq req = new ChatsServiceBackend.DeleteMessageReq();
        req.roomType = roomType;
        req.roomId = roomId;
        req.offset = message.offset;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).delMessage(req).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error == 0) {
                        isAtBottom = false;
                        scheduleUpdate();
                    }

                    if (!Strings.isNullOrEmpty(response.body().message)) {
                        ToastUtils.show(getActivity(), response.body().message + "");
                    }
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Called when a feed ad is ready. Rows bound before an ad was available have empty containers,
     * so visible ad rows with no child are rebound. Callbacks from other loaders, or those
     * arriving before the layout manager exists or while the activity is going away, are ignored.
     */
    @Override
    public void onAdCached(NativeFeedAdLoader loader) {
        if (isActivityDestroyed() || isActivityFinishing()) {
            return;
        }
        Logger.d("feedAdEvent onAdLoaded");
        if (layoutManager == null) {
            return;
        }
        if (loader != feedAdLoader) {
            return;
        }

        // 获取当前可见的第一个和最后一个 item 的 position
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition < 0 || lastVisiblePosition < 0) {
            return;
        }
        // count reaches 20 on the twentieth pass and breaks before checking, so at most 19 rows
        // are examined, from the bottom up.
        int count = 0;
        for (int i = lastVisiblePosition; i >= firstVisiblePosition; i--) { // 遍历可见 item
            if (++count >= 20) { // 只通知有限条
                break;
            }
            ChatsServiceBackend.Content item = (ChatsServiceBackend.Message) messageAdapter.getItemOrNull(i);
            if (item == null) {
                continue;
            }
            if (!"ad".equals(item.type)) {
                continue;
            }

            ViewGroup adView = (ViewGroup) messageAdapter.getViewByPosition(i, R.id.ad_container);
            if (adView != null && adView.getChildCount() == 0) {
                // 如果找到一个未填充的可见广告占位符,通知刷新
                messageAdapter.notifyItemChanged(i);
                Logger.d("feedAdEvent notifyItemChanged " + i);
                // Rebinding the bottom row can change its height, so the list is scrolled to its
                // end again 100 ms later while it follows new messages.
                if (autoScroll && i == lastVisiblePosition) {
                    // 延迟滚动到底部
                    messageList.postDelayed(()->{
                        scrollToBottomIfNeeded();
                    }, 100L);
                }
            }
        }
    }

    /**
     * Marks ads as stopped and dismisses adHelper2. Called before showing an interstitial or
     * leaving for another screen; the next onResume with no queued ad clears adStopped instead of
     * posting the delayed record upload.
     */
    public final void release() {
        adStopped = true;
        if (adHelper2 != null) {
            adHelper2.dismiss();
            adHelper2 = null;
        }
    }


    /**
     * Refresh after a push for this room: the next batch jumps to the end only while auto scroll
     * is on.
     */
    public final void refreshAutoScroll(ChatMessage chatMessage) {
        if (autoScroll) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }
        loadMessages();
    }


    /**
     * Sends a report: the type is the checked radio button's label, the description comes from the
     * text input, and messageById supplies the selected messages keyed by offset. Without a
     * checked button a toast asks for one. On success closeInputPanel clears the selection and
     * leaves report mode.
     */
    public final void submitReport() {
        RadioGroup radioGroup = rootView.findViewById(R.id.radios);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        RadioButton checkedRadioButton = radioGroup.findViewById(checkedId);
        // With no button checked the id is -1, for which findViewById returns null.
        if (checkedRadioButton == null) {
            ToastUtils.show(getActivity(), "请选择投诉内容的类型");
            return;
        }

        ChatsServiceBackend.SendReportReq req = new ChatsServiceBackend.SendReportReq();
        EditText editText = rootView.findViewById(R.id.report_text_input);
        req.roomId = roomId;
        req.roomType = roomType;
        req.desc = editText.getText().toString();
        req.type = checkedRadioButton.getText().toString();
        req.messages = messageById;

        NetworkConfig.getApiRetrofit()
                .create(ChatsServiceBackend.class)
                .sendTipOff(req).enqueue(new ApiCallback<Void>(getActivity()) {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            closeInputPanel();
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "我们已收到你的投诉，感谢你的支持");
                        } else {
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常请稍后再试");
                        }
                    }
                });
    }

    /**
     * Signs in with the message's param0 as the key. Success stores read state 1 and shows the
     * amount gained; when the info carries calendar JSON the dialog offers a reminder, which
     * parses it into calendarInfo and asks for calendar access if needed. An error stores the
     * error code as the read state and toasts the server's message. Either way the rows are
     * rebound so the sign-in row picks up its new state.
     */
    public final void signIn(ChatsServiceBackend.Message message, ChatsServiceBackend.GetSignInInfoRes fromJson) {
        ChatsServiceBackend.SignInReq req = new ChatsServiceBackend.SignInReq();
        req.roomId = roomId;
        req.roomType = roomType;
        req.key = message.param0;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).singIn(req)
                .enqueue(new ApiCallback<ChatsServiceBackend.SignInRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.SignInRes> call, Throwable t) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.SignInRes> call, Response<ChatsServiceBackend.SignInRes> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().error == 0) {
                                ChatRoomFragment.setReadState(message, 1);
                                if (!Strings.isNullOrEmpty(fromJson.calendar)) {
                                    MessageDialog.show(
                                                    (AppCompatActivity) ChatRoomFragment.this.getActivity(),
                                                    "签到成功", "获得" + response.body().amount + "活跃度",
                                                    "明天提醒我", "关闭")
                                            .setOnOkButtonClickListener((dialog, v) -> {
                                                calendarInfo = new Gson().fromJson(fromJson.calendar, CalendarInfo.class);
                                                addCalendarReminder(true);
                                                return false;
                                            })
                                            .setOnCancelButtonClickListener((dialog, v) -> {
                                                return false;
                                            }).setMessageTextInfo(new TextInfo()
                                                    .setBold(false)
                                                    .setFontSize(Gravity.CENTER)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonPositiveTextInfo(new TextInfo().setBold(false)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                                } else {
                                    MessageDialog.show(
                                                    (AppCompatActivity) ChatRoomFragment.this.getActivity(),
                                                    "签到成功", "获得" + response.body().amount + "活跃度",
                                                    "关闭")
                                            .setOnOkButtonClickListener((dialog, v) -> {
                                                return false;
                                            })
                                            .setMessageTextInfo(new TextInfo()
                                                    .setBold(false)
                                                    .setFontSize(Gravity.CENTER)
                                                    .setFontColor(ChatRoomFragment.this.getResources().getColor(R.color.main_color)))
                                            .setButtonPositiveTextInfo(new TextInfo().setBold(false)
                                                    .setFontColor(Color.rgb(128, 128, 128)));
                                }
                            } else {
                                ChatRoomFragment.setReadState(message, response.body().error);
                                if (!Strings.isNullOrEmpty(response.body().message)) {
                                    ToastUtils.show(ChatRoomFragment.this.getActivity(), response.body().message);
                                }

                            }
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.show(ChatRoomFragment.this.getActivity(), "网络异常，请稍后再试");
                        }
                    }
                });
    }

    /**
     * Turning it off shows the return-to-bottom button; turning it on leaves the button as it is.
     */
    public final void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (autoScroll) {
            Logger.d("autoScroll on");
        } else {
            returnToBottom.setVisibility(View.VISIBLE);
            Logger.d("autoScroll off");
        }
    }


    /**
     * Notifies the close listener set through setCloseListener; nothing happens without one.
     */
    public final void close() {
        if (closeListener != null) {
            closeListener.onClose(this);
        }
    }

    /**
     * Does nothing until both roomType and roomId pass the Strings.isNullOrEmpty check. Every view change below runs
     * inside the callback on success, so a failed response leaves the screen as it was.
     */
    public final void loadRoomInfo() {
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) {
            return;
        }

        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);

        messageService.getRoomInfo(roomType, roomId, false).enqueue(new ApiCallback<ChatsServiceBackend.GetInfoRes>(getActivity()) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.GetInfoRes> call, Response<ChatsServiceBackend.GetInfoRes> response) {
                ChatsServiceBackend.GetInfoRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    // useV3 is stored in the multi-process store before anything else runs.
                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("useWithdrawV3", res.useV3).commit();

                    roomInfo = res;
                    if (roomInfo.preLoadAd) {
                        RewardAdManager.preload(getActivity());
                    }

                    Strings.isNullOrEmpty(roomInfo.vad);

                    // The dialog bottom loader is rebuilt only when the slot id changes, so a
                    // loader for the same slot keeps its cache; it is sized 375x260 dp and
                    // refreshes every 10 seconds.
                    if (Strings.isNullOrEmpty(roomInfo.dlgBottomAd)) {
                        rewardLoader = null;
                    } else if (rewardLoader == null || !roomInfo.dlgBottomAd.equals(rewardLoader.getSlotId())) {
                        rewardLoader = new NativeFeedAdLoader(Application.get(), null, roomInfo.dlgBottomAd, R.layout.native_ad);
                        rewardLoader.setSize(ScreenUtils.dp2px(getActivity(), 375.0F), ScreenUtils.dp2px(getContext(), 260.0F));
                        rewardLoader.setAutoHeight(true);
                        rewardLoader.setIntervalSeconds(10L);
                        rewardLoader.setKeepCurrent(true);
                        rewardLoader.load(getActivity());
                    }

                    // Each box below follows server flags, and its guide finger plays only when
                    // its flag is on and its stored clicked flag is still false; the click
                    // handlers in onCreateView store those flags.
                    withdrawBox.setVisibility(roomInfo.showWithdraw ? View.VISIBLE : View.GONE);
                    if (roomInfo.showWithdraw && roomInfo.finger1 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("taskBtnClicked", false)) {
                        withdrawFinger.setVisibility(View.VISIBLE);
                        withdrawFinger.playAnimation();
                    }

                    taskBox.setVisibility(roomInfo.showTasks ? View.VISIBLE : View.GONE);
                    taskHot.setVisibility(roomInfo.showTasks && roomInfo.taskHot ? View.VISIBLE : View.GONE);

                    // The task finger's key is taskAction followed by ActionClicked, matching what
                    // the task box click stores.
                    if (roomInfo.showTasks && roomInfo.finger3 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(Strings.nullToEmpty(roomInfo.taskAction) + "ActionClicked", false)) {
                        taskFinger.setVisibility(View.VISIBLE);
                        taskFinger.playAnimation();
                    }

                    signBox.setVisibility(roomInfo.showSign ? View.VISIBLE : View.GONE);
                    signHot.setVisibility(roomInfo.showSign && roomInfo.signHot ? View.VISIBLE : View.GONE);

                    signName.setText(Strings.nullToEmpty(roomInfo.signTitle));
                    signDesc.setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.signDesc)));
                    // At most one tip is scheduled: the sign tip when sign-in shows with sgTip,
                    // otherwise the withdraw tip; either is posted 1 second later on its box.
                    if (roomInfo.showSign && !Strings.isNullOrEmpty(roomInfo.sgTip)) {
                        signBox.postDelayed(() -> showSignTip(), 1000);
                    } else if (roomInfo.showWithdraw && !Strings.isNullOrEmpty(roomInfo.wdTip)) {
                        withdrawBox.postDelayed(() -> showWithdrawTip(), 1000);
                    }
                    if (roomInfo.showSign && roomInfo.finger2 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("signBtnClicked", false)) {
                        signFinger.setVisibility(View.VISIBLE);
                        signFinger.playAnimation();
                    }

                    savingBox.setVisibility(Strings.isNullOrEmpty(roomInfo.savingAction) ? View.GONE : View.VISIBLE);
                    savingHot.setVisibility(!Strings.isNullOrEmpty(roomInfo.savingAction) && roomInfo.savingHot ? View.VISIBLE : View.GONE);

                    savingName.setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.savingTitle)));
                    savingDesc.setText(Html.fromHtml(Strings.nullToEmpty(roomInfo.savingDesc)));

                    if (!Strings.isNullOrEmpty(roomInfo.savingAction) && roomInfo.finger4 && !MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean(roomInfo.savingAction + "ActionClicked", false)) {
                        savingFinger.setVisibility(View.VISIBLE);
                        savingFinger.playAnimation();
                    }

                    levelText.setText(res.level + "");

                    balanceText.setText(Strings.nullToEmpty(res.balance));
                    // Maps a 0..100 progress onto the 17%..83% span of the animation.
                    progressAnimation.setProgress(res.progress * 0.01f * 0.66f + 0.17f);

                    taskName.setText(Strings.nullToEmpty(res.taskName));
                    taskDesc.setText(Strings.nullToEmpty(res.taskDesc));

                    // The server may move the screen to another room: a non-empty type replaces
                    // roomType, and a different id replaces roomId, clears the queued ad id and
                    // marks the user active in the new room.
                    if (!Strings.isNullOrEmpty(roomInfo.type)) {
                        roomType = roomInfo.type;
                    }
                    if (!Strings.isNullOrEmpty(roomInfo.id) && !roomInfo.id.equals(roomId)) {
                        roomId = roomInfo.id;
                        lastAction = null;

                        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
                        messageService.updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {

                            }
                        });
                    }

                    // The ad extras use roomType and roomId after any change above.
                    if (rewardLoader != null) {
                        rewardLoader.setExtras(ImmutableMap.of(
                                "roomType", roomType,
                                "roomId", roomId
                        ));
                    }
                    // A loader for an old slot is dropped here and built again below for the new
                    // one.
                    if (feedAdLoader != null && !Strings.nullToEmpty(res.msgFeedAd).equals(feedAdLoader.getSlotId())) {
                        feedAdLoader = null;
                    }
                    if (!res.showQttAd || Strings.isNullOrEmpty(res.qttAdCode)) {
                        rootView.findViewById(R.id.float_box).setVisibility(View.GONE);
                    }
                    if (feedAdLoader == null && !Strings.isNullOrEmpty(res.msgFeedAd)) {
                        // The list ad is the screen width wide and width / 1.78 high, so a 1080 px
                        // screen gives 606 px.
                        feedAdLoader = new NativeFeedAdLoader(getActivity(), ChatRoomFragment.this, res.msgFeedAd, R.layout.chat_message_ad2, R.layout.native_ad_chat);
                        feedAdLoader.setExtras(ImmutableMap.of(
                                "roomType", roomType,
                                "roomId", roomId
                        ));
                        int width = ScreenUtils.getScreenWidth(getContext());
                        feedAdLoader.setSize(width, (int) (width / 1.78));
                        feedAdLoader.setAutoHeight(true);
                    }
                    // Mute and interval come from each response, and load is called on an existing
                    // loader too.
                    if (feedAdLoader != null) {
                        feedAdLoader.setMuted(res.feedAdMuted);
                        feedAdLoader.setIntervalSeconds(res.feedAdInterval);
                        feedAdLoader.load(getActivity());
                    }

                    if (res.tools != null) {
                        toolsAdapter.setNewData(res.tools);
                    }

                    // Work held back until login, such as a share, runs here once the user has
                    // logged in.
                    if (AppServer.hasBaseLogged() && pendingRunnable != null) {
                        pendingRunnable.run();
                        pendingRunnable = null;
                    }
                    refreshFeedView();

                    // A pending refresh empties the list and sets isAtBottom, so the next batch
                    // loaded scrolls to the end.
                    if (needsRefresh) {
                        needsRefresh = false;
                        messages.clear();
                        messageAdapter.setNewData(null);
                        isAtBottom = true;
                        scheduleUpdate();
                    }
                } else {
                    ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.GetInfoRes> call, Throwable t) {

            }

            private void showSignTip() {
                // Posted 1 second earlier, so the activity may be going away by now.
                if (isActivityDestroyed() || isActivityFinishing()) {
                    return;
                }
                TipPopup.show(getActivity(), signBox, roomInfo.sgTip, 1, 2);
            }

            private void showWithdrawTip() {
                // Same check as in showSignTip, for the same delayed post.
                if (isActivityDestroyed() || isActivityFinishing()) {
                    return;
                }
                TipPopup.show(getActivity(), withdrawBox, roomInfo.wdTip, 0, 2);
            }
        });
    }

    /**
     * Parses the message HTML, then adds a click handler over each URLSpan's range through
     * applyLinkSpan; the URLSpans stay in the text.
     */
    public final CharSequence buildLinkedText(String html, View view) {
        Spanned spanned = LinkTextParser.parse(html, view);
        SpannableString spannableString = new SpannableString(spanned);
        for (URLSpan urlSpan : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            applyLinkSpan(spannableString, urlSpan);
        }
        return spannableString;
    }

    public final void loadMessages() {
        // Fetches messages newer than the last loaded one (count 10), or the first page (offset
        // -1, count -10) when the list is empty. It is skipped without a room, while isRefreshing
        // is set, or while a request is in flight. The request time goes to lastFetchTime, which
        // runPeriodicCheck uses to space its polls.
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) {
            return;
        }
        if (isRefreshing) {
            return;
        }

        if (isFetchingMessages) {
            return;
        }
        isFetchingMessages = true;
        int offset = messages.isEmpty() ? -1 : messages.get(messages.size() - 1).offset;
        int count = messages.isEmpty() ? -10 : 10;

        lastFetchTime = SystemClock.elapsedRealtime();
        ChatsServiceBackend messageService = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        messageService.getMessages(roomType, roomId, offset, count).enqueue(new ApiCallback<ChatsServiceBackend.GetMessagesRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetMessagesRes> call, Throwable t) {
                isFetchingMessages = false;
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetMessagesRes> call, Response<ChatsServiceBackend.GetMessagesRes> response) {
                // The flag is cleared before the handling below, so the next poll can run whatever
                // the response holds.
                isFetchingMessages = false;
                if (response.isSuccessful() && response.body() != null) {
                    titleText.setText(Html.fromHtml(Strings.nullToEmpty(response.body().title)));
                    List<ChatsServiceBackend.Message> updateItems = response.body().items;
                    // A reset response empties the list, and may switch roomId and roomType,
                    // before the items are merged.
                    if (response.body().reset) {
                        if (!Strings.isNullOrEmpty(response.body().roomId)) {
                            roomId = response.body().roomId;
                        }
                        if (!Strings.isNullOrEmpty(response.body().roomType)) {
                            roomType = response.body().roomType;
                        }
                        messages.clear();
                        messageAdapter.setNewData(null);
                    }
                    // delayFetch is in seconds. Example: 3 sets chatId to now plus 3000 ms.
                    adIntervalSeconds = response.body().delayFetch;
                    if (adIntervalSeconds > 0) {
                        chatId = SystemClock.elapsedRealtime() + adIntervalSeconds * 1000;
                    }
                    // Items go through applyModifiedMessages for patches and appends, then
                    // notifyNewMessages for the sound.
                    if (updateItems != null && !updateItems.isEmpty()) {
                        applyModifiedMessages(response.body().items);
                        notifyNewMessages(response.body().items);
                        // The list jumps to the last item only once, when isAtBottom was set, and
                        // the flag is cleared afterwards.
                        if (isAtBottom) {
                            isAtBottom = false;
                            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sticky subscriber for ValueHolder events, so one posted before this fragment registered is
     * still delivered. postUnknown is false here: re-posting an unhandled ValueHolder from a
     * ValueHolder subscriber would reach this method again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void gotoPage(ValueHolder event) {
        handleChatAction(event.getKey(), (String) event.getValue(), (String) event.getExtra(), false);
    }

    /**
     * Returns the ad for a message offset. An ad already tagged with this offset comes first, so a
     * row rebinds to the same ad; otherwise a reusable detached ad, else a fresh one polled from
     * the loader. When the loader has nothing ready it starts a load and returns null, and
     * onAdCached fills the row later.
     */
    public final CachedAd obtainFeedAd(int position) {
        // Once the cache holds more than five ads, release the one bound longest ago.
        if (feedAds.size() > 5) {
            CachedAd bestAd = null;
            // Example: with six ads bound at times 10, 20, 30, 40, 50 and 60, the one bound at 10
            // is released; one ad is evicted per call.
            for (CachedAd cachedAd : feedAds) {
                if (bestAd == null || bestAd.bindTime > cachedAd.bindTime) {
                    bestAd = cachedAd;
                }
            }
            feedAds.remove(bestAd);
            NativeFeedAdLoader.releaseAd(bestAd);
        }

        // Lookup by the offset this ad was last handed out for.
        for (int i = 0; i < feedAds.size(); i++) {
            CachedAd cachedAd = feedAds.get(i);
            if (cachedAd.positionTag == position) {
                return cachedAd;
            }
        }

        // Reuse a detached ad that is under ten minutes old, shown at most ten times and not yet counted as seen.
        CachedAd bestAd = null;
        for (int i = 0; i < feedAds.size(); i++) {
            CachedAd cachedAd = feedAds.get(i);
            if (!cachedAd.view.isAttachedToWindow()
                    && !(SystemClock.elapsedRealtime() >= cachedAd.cachedAt + 10 * 60 * 1000)
                    && !(cachedAd.showCount > 10)
                    && !(cachedAd.hasShown)) {
                bestAd = cachedAd;
                break;
            }
        }
        if (bestAd == null) {
            if (!feedAdLoader.pollReady()) {
                feedAdLoader.load(getActivity());
                return null;
            }
            bestAd = feedAdLoader.pollAd();
            if (bestAd != null) {
                Logger.d("feedAdEvent new");

                feedAds.add(bestAd);
            }
        }
        if (bestAd != null) {
            // Tagging the chosen ad with this offset makes the lookup above return it next time.
            bestAd.positionTag = position;
        }
        return bestAd;
    }

    /**
     * Called when an ad row leaves the window. Visible time runs from bindTime: 2000 ms marks the
     * ad as seen, which excludes it from reuse in obtainFeedAd, while 1000 ms leaves it reusable.
     */
    public final void hideFeedAd(CachedAd ad) {
        if (ad == null) {
            return;
        }
        ad.visible = false;
        long visibleTime = SystemClock.elapsedRealtime() - ad.bindTime;
        if (visibleTime > 1500) {
            ad.hasShown = true;
            Logger.d("feedAdEvent hide hasShow");
        } else {
            Logger.d("feedAdEvent hide");
        }
    }

    /**
     * Applies a balance event from the bus while the screen shows: tips pop at the withdraw box,
     * an energy tip at the emoji panel, and level, balance and progress are set with the same
     * mapping as loadRoomInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateBalance(BalanceEvent event) {
        if (isActivityDestroyed() || isActivityFinishing()) {
            return;
        }

        if (isHidden()) {
            return;
        }

        if (!isHidden() && !isDetached() && !Strings.isNullOrEmpty(event.tips)) {
            TipPopup.show(getActivity(), withdrawBox, event.tips, 3, 2);
        }

        if (!Strings.isNullOrEmpty(event.energyTip)) {
            TipHelper.showWithIcon(getActivity(), event.energyTip, emojiPanel, R.mipmap.popup_icon_energy);
        }

        levelText.setText(event.level + "");
        balanceText.setText(Strings.nullToEmpty(event.balance));
        progressAnimation.setProgress(event.progress * 0.01f * 0.66f + 0.17f);
    }

    // Long press menu on a chat message: copy, reply, recall, report, remove member.
    public final void showMessageMenu(View itemView, Message msg) {
        // The open time is stored on opening and on dismissal; menuShowing keeps the list's touch
        // listener from clearing focus while the menu is up.
        lastMenuOpenTime = SystemClock.elapsedRealtime();
        ArrayList<String> list = new ArrayList<>();
        // Copy is offered for text and notify rows. Notify and ad rows get nothing else; other
        // rows get reply, then recall for one's own message or member recall for the owner, report
        // for another user's message, and removal from the group for the owner on another user's
        // message.
        if ("text".equals(msg.type) || "notify".equals(msg.type)) {
            list.add("\u590d\u5236");
        }
        if (!"notify".equals(msg.type) && !"ad".equals(msg.type)) {
            list.add("\u56de\u590d");
            if (msg.self) {
                list.add("\u64a4\u56de");
            } else {
                if (roomInfo != null && roomInfo.owner) {
                    list.add("\u64a4\u56de\u6210\u5458\u4fe1\u606f");
                }
            }
            if (!msg.self) {
                list.add("\u4e3e\u62a5");
            }
            if (roomInfo != null && roomInfo.owner && !msg.self) {
                list.add("\u79fb\u51fa\u7fa4\u804a");
            }
        }
        menuShowing = true;
        BottomMenu.show((AppCompatActivity) getActivity(), list.toArray(new String[0]), new OnMenuItemClickListener() {
            @Override
            public void onClick(String item, int index) {
                if ("\u56de\u590d".equals(item)) {
                    quoteMessage(msg);
                } else if ("\u590d\u5236".equals(item)) {
                    try {
                        // The copied text is read from the row's text view, so it is what the row
                        // shows, with markup already rendered.
                        TextView view = (TextView) itemView.findViewById(butterknife.R.id.text);
                        if (view == null) {
                            return;
                        }
                        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText(view.getText(), view.getText()));
                        ToastUtils.show(getActivity(), "\u5df2\u590d\u5236");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if ("\u4e3e\u62a5".equals(item)) {
                    // Report pre-selects this message and enters selection mode, where more can be
                    // ticked.
                    messageById.put(msg.offset, msg);
                    showMessageList();
                } else if ("\u79fb\u51fa\u7fa4\u804a".equals(item)) {
                    // The name is HTML-escaped before it goes into Html.fromHtml, so markup in a
                    // user name shows as plain text.
                    MessageDialog.show((AppCompatActivity) getActivity(), "\u79fb\u51fa\u7528\u6237",
                            Html.fromHtml("\u662f\u5426\u786e\u8ba4\u5c06\u7528\u6237\""
                            + TextUtils.htmlEncode(String.valueOf(msg.name))
                            + "\"\u79fb\u51fa\u7fa4\u804a"), "\u786e\u5b9a\u79fb\u51fa", "\u53d6\u6d88")
                            .setOnOkButtonClickListener((dialog, v) -> {
                                deleteMember(msg.from);
                                return false;
                            })
                            .setOnCancelButtonClickListener((dialog, v) -> false)
                            .setMessageTextInfo(new TextInfo().setFontSize(17))
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                } else if ("\u64a4\u56de".equals(item) || "\u64a4\u56de\u6210\u5458\u4fe1\u606f".equals(item)) {
                    // Both recall items confirm first and then call deleteMessage.
                    MessageDialog.show((AppCompatActivity) getActivity(),
                            "\u662f\u5426\u64a4\u56de\u6d88\u606f", "", "\u786e\u5b9a", "\u53d6\u6d88")
                            .setOnOkButtonClickListener((dialog, v) -> {
                                deleteMessage(msg);
                                return false;
                            })
                            .setOnCancelButtonClickListener((dialog, v) -> false)
                            .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                            .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                }
            }
        }).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lastMenuOpenTime = SystemClock.elapsedRealtime();
                menuShowing = false;
            }
        });
    }

    public final void handleChatRoomAction(Message msg, View itemView, String value, String img, String img1) {
        // Dispatches a tap on a message row, or a mychat link that carries a message. msg.action
        // is checked first (sign-in, voice), then value: video opens the full-screen player,
        // redpacket opens the red packet dialog, and everything else goes on to handleChatAction,
        // after an image preview for image.
        report(value, "handleChatRoomAction", ImmutableMap.of("param0", Strings.nullToEmpty(img), "param1", Strings.nullToEmpty(img1)));
        if ("sign-in".equals(msg.action)) {
            loadSignInInfo(msg);
        }
        else if("voice".equals(msg.action)) {
            showMessageDetail(msg, itemView);
        }
        else if("video".equals(value)) {

            // TTVideo rows play inside the row, so there is nothing to open.
            if("useTTVideo".equals(msg.value)) {
                return;
            }

            FeedVideoItem item = new FeedVideoItem();
            item.img = img1;
            item.video = img;
            Intent intent = new Intent(getActivity(), LongVideoFullscreenActivity.class);
            intent.putExtra("info", new Gson().toJson(item));
            intent.putExtra("pos", 0);
            // Start and stop ad ids go along only when the message allows ads. Request code 7001
            // leads to onActivityResult, which may show the stop ad.
            if(roomInfo != null && msg.showAd) {
                intent.putExtra("videoStartAd", roomInfo.videoStartAd);
                intent.putExtra("videoStopAd", roomInfo.videoStopAd);
            }
            if(roomInfo != null)
                intent.putExtra("roomInfo", new Gson().toJson(roomInfo));
            intent.putExtra("roomType", roomType);
            intent.putExtra("roomId", roomId);
            intent.putExtra("msgId", msg.offset);
            intent.putExtra("msgUid", msg.from);

            release();
            startActivityForResult(intent, 7001);
        }
        else {
            SoundPlayer.playButtonSound(getActivity());
            if("redpacket".equals(value)) {
                if(itemView != null) {
                    LottieAnimationView mHelpFingerView = itemView.findViewById(R.id.help_finger);
                    if (mHelpFingerView != null) {
                        mHelpFingerView.setVisibility(View.GONE);
                        mHelpFingerView.cancelAnimation();
                    }

                    // Remember that the help finger has been shown
                    if(AppServer.hasBaseLogged()) {
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("redpackFingerShow", true).commit();
                    }
                }

                release();
                // isRefreshing pauses loadMessages while the dialog is open; onClose clears it.
                isRefreshing = true;

                if (newerLoader != null)
                    newerLoader.load(getActivity());

                RedpackDialog.openRedpacketMessage((AppCompatActivity) getActivity(), msg, new RedpackDialog.RedpacketCallback() {
                    public boolean handled = false;
                    public String cancelAdCode = "";

                    @Override
                    public void onResult(int status, String newBalance) {
                        if (isActivityFinishing() || isActivityDestroyed())
                            return;

                        handled = true;

                        // Statuses 0, 1 and 2 mark the packet read, so the row switches to the
                        // opened layout on the rebind at the end.
                        if (status == 0 || status == 1 || status == 2) {
                            markRead(msg);
                        }

                        // The cancel ad is rewardCancelAd when the message allows ads, and
                        // noAd4Opened with status 0 clears it. When set, it shows now within the
                        // limit, and onClose then goes through showCloseAd.
                        if (msg.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.rewardCancelAd))
                            cancelAdCode = roomInfo.rewardCancelAd;

                        if (roomInfo != null && roomInfo.noAd4Opened && status == 0)
                            cancelAdCode = "";

                        if (!Strings.isNullOrEmpty(cancelAdCode)) {
                            ImmutableMap<String, String> map = ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", msg.offset + "", "msgUid", Strings.nullToEmpty(msg.from));
                            RewardHelper.setAdInfo(map);

                            if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), msg.offset + "", "1", 1)) {
                                InterstitialAdManager.show(getActivity(), cancelAdCode);
                            }
                        }

                        messageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAdShow() {
                        adShown = true;
                    }

                    @Override
                    public void onClose() {
                        if (isActivityFinishing() || isActivityDestroyed())
                            return;

                        isRefreshing = false;
                        adPending = false;

                        // If another screen is on top when the dialog closes, the close ad is
                        // queued in pendingMessage for the next onResume instead.
                        if (((BaseActivity) getActivity()).isTopShowing()) {
                            if (!Strings.isNullOrEmpty(cancelAdCode)) {
                                showCloseAd(msg);
                            } else {
                                RewardHelper.uploadAdRecords(getActivity());
                            }
                        } else if (!Strings.isNullOrEmpty(cancelAdCode)) {
                            pendingMessage = msg;
                            hasMore = true;
                        }

                        onRewardDialogDone();
                    }
                }, newerLoader);
            }
            else {
                if("image".equals(value)) {
                    // With ads allowed, an interstitial shows now within the limit, and the close
                    // ad for the message is queued for the onResume after the preview.
                    if(msg.showAd && roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                        ImmutableMap<String, String> map = ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId), "msgId", msg.offset + "", "msgUid", Strings.nullToEmpty(msg.from));
                        RewardHelper.setAdInfo(map);

                        if (!RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(roomType), Strings.nullToEmpty(roomId), msg.offset + "", "", 1)) {
                            InterstitialAdManager.show(getActivity(), roomInfo.dlgCloseAd);
                        }
                        hasMore = true;
                        pendingMessage = msg;
                    }

                    ArrayList<LocalMedia> selectImages = new ArrayList<>();
                    selectImages.add(new LocalMedia(img, 0L, false, 0, 0, 0));

                    PictureSelector.create(this)
                            .themeStyle(R.style.picture_WeChat_style)
                            .isGif(true)
                            .isNotPreviewDownload(true)
                            .imageEngine(ImageEngineFactory.create());

                    // The preview gets the single image as a LocalMedia list, plus the room and
                    // message ids for its own ads.
                    Intent intent = new Intent(getActivity(), ChatImagePreviewActivity.class);
                    intent.putExtra("pos", 0);
                    if (roomInfo != null) {
                        intent.putExtra("roomInfo", new Gson().toJson(roomInfo));
                    }
                    intent.putExtra("roomType", roomType);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("msgId", msg.offset);
                    intent.putExtra("msgUid", msg.from);
                    intent.putParcelableArrayListExtra("previewSelectList", selectImages);
                    intent.putExtra("position", 0);
                    release();
                    startActivity(intent);
                }

                // Each value that reaches this else branch, image included, is then passed to
                // handleChatAction with postUnknown true.
                handleChatAction(value, img, img1, true);
            }
        }
    }

    /**
     * Counts a display: records the time, increments showCount (obtainFeedAd stops reusing an ad
     * past 10) and sets shown.
     */
    public final void onFeedAdShow(CachedAd ad) {
        Logger.d("feedAdEvent show:" + ad.showCount);
        ad.lastShowTime = SystemClock.elapsedRealtime();
        ad.showCount++;
        ad.shown = true;
    }

    /**
     * postUnknown decides whether actions without a branch are passed to EventBus.getDefault().post. "vad" is
     * always dropped.
     */
    public final void handleChatAction(String action, String param1, String param2, boolean postUnknown) {
        report(action, "handleChatRoomAction2", ImmutableMap.of("param0", Strings.nullToEmpty(param1), "param1", Strings.nullToEmpty(param2)));
        // chat opens another room in its own activity and closes this screen.
        if ("chat".equals(action)) {
            Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
            intent.putExtra("type", param1);
            intent.putExtra("id", param2);
            startActivity(intent);
            close();
        } else if ("pin".equals(action)) {
            if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));
                InterstitialAdManager.show(getActivity(), roomInfo.dlgCloseAd);
            }
            WithdrawOkDialog.showWithdrawOkView((AppCompatActivity) getActivity(), "pin", new Runnable() {
                @Override
                public void run() {
                    onRewardDialogDone();
                    if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                        InterstitialAdManager.showWithCallback(getActivity(), "", roomInfo.dlgCloseAd, () -> {
                            RewardHelper.uploadAdRecords(getActivity());
                            isRefreshing = false;
                        });
                    }
                }
            });
        } else if (!"vad".equals(action)) {
            // message shows a dialog titled param1 with param2 rendered as HTML.
            if ("message".equals(action)) {
                MessageDialog.show((AppCompatActivity) getActivity(), Strings.nullToEmpty(param1), Html.fromHtml(Strings.nullToEmpty(param2)))
                        .setMessageTextInfo(new TextInfo().setFontSize(17).setFontColor(getResources().getColor(R.color.main_color)))
                        .setOkButton("\u5173\u95ed");
            } else {
                if ("share_wx".equals(action)) {
                    if (AppServer.hasBaseLogged()) {
                        shareRoom(param1);
                    } else {
                        // Share once the user has logged in
                        pendingRunnable = () -> shareRoom(param1);
                        EventBus.getDefault().post(new SessionOptions(false));
                    }
                    return;
                }
                // reply sends a reply message with param1 as text and param2 as value.
                if ("reply".equals(action)) {
                    sendReplyMessage(param1, param2);
                } else if ("report".equals(action)) {
                    showMessageList();
                } else if ("send_redpack".equals(action)) {
                    Intent intent = new Intent(getActivity(), SendRedpacketActivity.class);
                    intent.putExtra("roomType", roomType);
                    intent.putExtra("roomId", roomId);
                    release();
                    startActivity(intent);
                } else if ("send_media".equals(action)) {
                    openGalleryPicker();
                } else if ("putInSaving".equals(action) && postUnknown) {
                    putInSaving(action, param1, param2);
                } else if ("confirmWithdraw".equals(action)) {
                    showWithdrawDialog(action, param1, param2);
                } else if (postUnknown) {
                    EventBus.getDefault().post(new ValueHolder(action, param1, param2));
                }
            }
        }
    }

    /**
     * Success callback of bannerHelper: visible TTVideo rows whose container is still empty are
     * rebound so convertElement can take the new element. At most 19 rows are examined from the
     * bottom, as in onAdCached, and rows match on action video with value useTTVideo.
     */
    public final void refreshTTVideoItems() {
        if (isActivityDestroyed() || isActivityFinishing()) return;
        if (layoutManager == null) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if(first < 0 || last  < 0) return;
        int totalTTVideoChecked = 0;
        for (int p = last; p >= first; p--) {

            if (++totalTTVideoChecked >= 20)
                break;

            Message item = messageAdapter.getItemOrNull(p);
            if(item == null) continue;
            if("video".equals(item.action) && "useTTVideo".equals(item.value)) {
                ViewGroup fl = (ViewGroup) messageAdapter.getViewByPosition(p, R.id.content_image);
                if(fl != null && fl.getChildCount() == 0) {
                    messageAdapter.notifyItemChanged(p);
                }
            }
        }
    }

    /**
     * Plays a sound for a batch. Only messages with an offset above the one stored for this room
     * count: a red packet among them makes type 1, other messages type 2, and 0 means nothing new.
     * Example: stored 40 and a batch of 41 text and 42 red packet gives type 1.
     */
    public final void notifyNewMessages(List<Message> newMessages) {
        if(newMessages.size() == 0) return;
        Message lastNewMsg = newMessages.get(newMessages.size() - 1);

        String cacheKey = "lastmsg" + ":" + roomType + ":" + roomId;
        int lastMsgId = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt(cacheKey, -1);
        int type = 0;
        for (Message newMsg : newMessages) {
            if(newMsg.offset <= lastMsgId)
                continue;
            if("redpacket".equals(newMsg.type)) {
                type = 1;
            }
            else if(type != 1){
                type = 2;
            }
        }
        // The last item's offset is stored even when lower than the previous value.
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt(cacheKey, lastNewMsg.offset).commit();

        boolean roomSilent = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("rooom_silent:" + roomId, false);
        // Muted rooms and history loads stay silent. Otherwise the last item decides: another
        // user's plays the red packet or message sound, one's own plays the send sound when
        // anything was new; isDuoduoVersion() skips the message and send sounds.
        if(roomSilent) {
            // 聊天室免扰，不提示
        }else if(isLoadingHistory) {
            // 加载历史信息，不提示
        }else if(!newMessages.get(newMessages.size() - 1).self) {
            if(type == 1) {
                SoundPlayer.playRedPacketSound(getActivity());
            }
            else if(type == 2) {
                if(AppServer.isDuoduoVersion()) {
                    // 不提示
                }else {
                    SoundPlayer.playMessage(getActivity());
                }
            }
        }else{
            if(type != 0) {
                if(AppServer.isDuoduoVersion()) {
                    // 不提示
                }else {
                    SoundPlayer.playSend(getActivity());
                }
            }
        }

    }

    /**
     * Click callback of bannerHelper: pauses polling and, when a video stop ad is configured,
     * queues it as lastAction with hasMore, so onResume shows it.
     */
    public final void handleVideoStopAd() {
        if (isActivityDestroyed() || isActivityFinishing()) return;

        isRefreshing = true;

        if (roomInfo != null && !Strings.isNullOrEmpty(roomInfo.videoStopAd)) {
            hasMore = true;
            pendingMessage = null;
            lastAction = roomInfo.videoStopAd;
        }
    }

    /**
     * Leaves report selection mode: clears the selected messages, hides the report box, shows the
     * bottom bar, rebinds rows without checkboxes, hides the keyboard and turns auto scroll on.
     */
    public final void closeInputPanel() {
        messageById.clear();
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.VISIBLE);
        inputVisible = false;
        messageAdapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        setAutoScroll(true);
    }

    /**
     * One-second loop that polls for messages. It reschedules itself before the other steps, so
     * the early returns below skip only this tick.
     */
    public final void runPeriodicCheck() {
        if (isActivityDestroyed() || isActivityFinishing())
            return;

        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(() -> runPeriodicCheck(), 1000);

        if (roomInfo != null && roomInfo.showQttAd) {
            Strings.isNullOrEmpty(roomInfo.qttAdCode);
        }

        boolean loadMoreClick = false;
        // Once the delayFetch deadline passes the fetch is forced; with delayFetch 3 the next
        // deadline is 3000 ms later, and with 0 the deadline is cleared.
        if (chatId > 0 && SystemClock.elapsedRealtime() > chatId) {
            if (adIntervalSeconds > 0) {
                chatId = SystemClock.elapsedRealtime() + adIntervalSeconds * 1000;
            }else {
                chatId = 0;
            }
            loadMoreClick = true;
        }

        // Auto scroll comes back on after 60 seconds without a touch.
        if (!autoScroll && TimeUtils.now() > BaseActivity.getLastTouchTime() + 60 * 1000) {
            setAutoScroll(true);
        }

        if (!loadMoreClick) {
            // Without a forced fetch, polls are spaced 5 seconds apart while the user touched
            // within the last minute and no pushcid is stored, 10 seconds otherwise. Example:
            // touched 20 s ago, no pushcid, last fetch 6 s ago: 6 s passes 5 s, so it fetches.
            String cid = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getString("pushcid", "");
            long moreSec = BaseActivity.getLastTouchTime() + 60 * 1000 > TimeUtils.now() && Strings.isNullOrEmpty(cid) ? 5 * 1000 : 10 * 1000;
            if (lastFetchTime + moreSec > SystemClock.elapsedRealtime())
                return;
        }

        if (autoScroll) {
            isAtBottom = true;
        } else {
            isAtBottom = false;
        }

        {
            // After afkTime seconds without a touch, polling stops; the first time, blockAcsView
            // gets handleAfkOut as its pending action. afkTime 0 or below turns this off.
            int afkTime = AppServer.getConfig(getContext()).afkTime;
            if (afkTime > 0 && TimeUtils.now() > BaseActivity.getLastTouchTime() + afkTime * 1000) {
                if(afkShown == false) {
                    afkShown = true;
                    blockAcsView.setPendingAction(() -> handleAfkOut());
                    Logger.d("Afk in");
                }
                return;
            }
        }

        loadMessages();
    }

    /**
     * Switches the screen to another room by type and id; the same room or null values change
     * nothing. The list is emptied at once. While hidden or without views only the ids change;
     * otherwise the user is marked active there and room info loads with needsRefresh, which
     * empties the list again and fetches.
     */
    @Override
    public void handleData(Object type, Object id, Object extra) {
        if (type != null && id != null) {
            if (type.equals(roomType) && id.equals(roomId)) {
                return;
            }
            roomType = (String) type;
            roomId = (String) id;
            messages.clear();
            BaseQuickAdapter adapter = messageAdapter;
            if (adapter != null) {
                adapter.setNewData(null);
            }
            if (isHidden())
                return;
            if (rootView == null)
                return;

            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }
            });

            needsRefresh = true;
            loadRoomInfo();
        }
    }

    // Prepares the audio recorder and the microphone permission; returns whether recording may start.
    public final boolean startRecording() {
        File fromFile;
        try {
            // The recorder saves into MYCHAT_AUDIO under the app's external files dir, created
            // when missing; an exception in this block ends with a toast and false.
            AudioRecordManager.getInstance(this.getActivity()).setMaxVoiceDuration(120);
            fromFile = new File(this.getActivity().getExternalFilesDir(null), "MYCHAT_AUDIO");
            if (!fromFile.exists()) {
                fromFile.mkdirs();
            }
            AudioRecordManager.getInstance(this.getActivity()).setAudioSavePath(fromFile.getAbsolutePath());
        } catch (Exception e) {
            ToastUtils.show(this.getActivity(), "启动录音失败");
            return false;
        }
        // 0 is PackageManager.PERMISSION_GRANTED. Without microphone access the permission is
        // requested and false returned, so the press that led here records nothing; a later press
        // can.
        if (Build.VERSION.SDK_INT >= 23 && this.getActivity().checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            ((BaseActivity) this.getActivity()).requestOnePermission(new RequestPermissionModel("android.permission.RECORD_AUDIO", "录音权限使用说明", "用于录制语音输入", R.drawable.microphone2), new PermissionCallback<Boolean>()  {
                @Override
                public void onActivityResult(Boolean result) {
                    if (!result) {
                        ToastUtils.show(ChatRoomFragment.this.getActivity(), "没有获得录音权限");
                    }
                }
            });
            return false;
        } else if (this.isPaused) {
            return true;
        } else {
            this.isPaused = true;
            AudioRecordManager.getInstance(this.getActivity()).setAudioRecordListener(new IAudioRecordListener()  {
                private PopupWindow popupWindow;
                private TextView stateTextView;
                private TextView timerView;
                private ImageView stateImageView;

                @Override
                public void initTipView() {
                    // The popup is skipped while the text field has focus or the keyboard is open;
                    // the other callbacks check their views for null, so they do nothing then.
                    if (rootView != null && !inputActive && !keyboardOpen) {
                        View inflate = View.inflate(ChatRoomFragment.this.getActivity(), R.layout.popup_audio_wi_vo, null);
                        this.stateImageView = (ImageView) inflate.findViewById(R.id.rc_audio_state_image);
                        this.stateTextView = (TextView) inflate.findViewById(R.id.rc_audio_state_text);
                        this.timerView = (TextView) inflate.findViewById(R.id.rc_audio_timer);
                        this.popupWindow = new PopupWindow(inflate, -1, -1);
                        this.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        this.popupWindow.setFocusable(true);
                        this.popupWindow.setOutsideTouchable(false);
                        this.popupWindow.setTouchable(false);
                    }
                }

                @Override
                public void onStartRecord() {
                    ChatRoomFragment.this.report("onStartRecord", "AudioRecord", null);
                }

                @Override
                public void onAudioDBChanged(int i2) {
                    if (this.stateImageView != null) {
                        // The level is grouped by fives: 0 to 4 shows the first image, 23 falls in
                        // group 4 and shows ic_volume_5, and 35 or more shows ic_volume_8.
                        switch (i2 / 5) {
                            case 0:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_1);
                                return;
                            case 1:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_2);
                                return;
                            case 2:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_3);
                                return;
                            case 3:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_4);
                                return;
                            case 4:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_5);
                                return;
                            case 5:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_6);
                                return;
                            case 6:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_7);
                                return;
                            default:
                                this.stateImageView.setImageResource(R.mipmap.ic_volume_8);
                                return;
                        }
                    }
                }

                // Shows the remaining count in place of the volume image.
                @Override
                public void setTimeoutTipView(int i2) {
                    if (this.popupWindow != null) {
                        this.stateImageView.setVisibility(View.GONE);
                        this.stateTextView.setVisibility(View.VISIBLE);
                        this.stateTextView.setText("手指上滑，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                        this.timerView.setText(String.format("%s", new Object[]{Integer.valueOf(i2)}));
                        this.timerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onVolumeTooLow() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_wraning);
                        this.stateTextView.setText("声音太轻了");
                    }
                }

                @Override
                public void setAudioShortTipView() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_wraning);
                        this.stateTextView.setText("录音时间太短");
                    }
                }

                @Override
                public void setRecordingTipView() {
                    if (this.stateImageView != null) {
                        this.stateImageView.setVisibility(View.VISIBLE);
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_1);
                        this.stateTextView.setVisibility(View.VISIBLE);
                        this.stateTextView.setText("手指上滑，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.bg_voice_popup);
                    }
                    if (this.timerView != null) {
                        this.timerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void setCancelTipView() {
                    if (this.timerView != null) {
                        this.timerView.setVisibility(View.GONE);
                    }
                    if (this.stateImageView != null) {
                        this.stateImageView.setVisibility(View.VISIBLE);
                        this.stateImageView.setImageResource(R.mipmap.ic_volume_cancel);
                        this.stateTextView.setVisibility(View.VISIBLE);
                        this.stateTextView.setText("松开手指，取消发送");
                        this.stateTextView.setBackgroundResource(R.drawable.corner_voice_style);
                    }
                }

                // Reports the result and sends the file; sendVoiceMessage checks that it exists
                // first.
                @Override
                public void onFinish(Uri uri, int duration) {

                    ChatRoomFragment.this.report("onFinish", "AudioRecord", ImmutableMap.of("uri", uri.toString(), "duration", duration + ""));

                    sendVoiceMessage(uri, duration);
                }

                // Nulling the views makes later callbacks skip their updates until initTipView
                // builds a new popup.
                @Override
                public void destroyTipView() {
                    if (this.popupWindow != null) {
                        this.popupWindow.dismiss();
                        this.popupWindow = null;
                        this.stateImageView = null;
                        this.stateTextView = null;
                        this.timerView = null;
                    }
                }
            });
            return true;
        }
    }

    public final void openChat(String uid) {
        // Opens a user's page from an avatar. In a room-type chat, isDuoduoVersion() closes this
        // screen and posts user_home, other versions post user; in a user-type chat it posts user
        // with a third value 1. Other room types do nothing.
        report("openChat", "", ImmutableMap.of("uid", uid, "roomType", roomType, "roomId", roomId));
        if ("room".equals(this.roomType)) {
            if (AppServer.isDuoduoVersion()) {

                this.close();
                EventBus.getDefault().post(new ValueHolder("user_home", uid));
                return;
            }
            EventBus.getDefault().post(new ValueHolder("user", uid));
        } else if ("user".equals(this.roomType)) {
            EventBus.getDefault().post(new ValueHolder("user", uid, "1"));
        }
    }

    /**
     * Decides whether a drag on the voice button cancels recording: outside means left or right of
     * the button, or more than 40 px above its top, while below it counts as inside. Example: with
     * the button top at y 1000, y 959 is outside and y 960 inside.
     */
    public final boolean isOutsideTouch(View view, MotionEvent motionEvent) {
        int[] outLocation = new int[2];
        view.getLocationOnScreen(outLocation);
        if (motionEvent.getRawX() < ((float) outLocation[0]) || motionEvent.getRawX() > ((float) (outLocation[0] + view.getWidth())) || motionEvent.getRawY() < ((float) (outLocation[1] - 40))) {
            return true;
        }
        return false;
    }

    /**
     * Fetches sign-in info for the message's key while a wait dialog shows; SignInCallback
     * receives the dialog and the message.
     */
    public final void loadSignInInfo(ChatsServiceBackend.Message message) {
        TipDialog progressDialog = WaitDialog.show((AppCompatActivity) this.getActivity(), "");
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getSingInInfo(this.roomType, this.roomId, message.param0).enqueue(new SignInCallback(this, this.getActivity(), progressDialog, message));
    }

    /**
     * After the video player (7001), shows the video stop ad unless the player reports it showed
     * an ad, no stop ad is configured, or the limit for that message and ad position is reached.
     * Setting adStopped and clearing adHandler keep the following onResume from also posting the
     * delayed record upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && this.roomInfo != null && data != null && !data.getBooleanExtra("isAdShow", false) && !Strings.isNullOrEmpty(this.roomInfo.videoStopAd) && !RewardHelper.isAdShowLimitReached(Strings.nullToEmpty(this.roomType), Strings.nullToEmpty(this.roomId), data.getStringExtra("msgId"), data.getStringExtra("adPos"), 1)) {
            this.adStopped = true;
            this.adHandler.removeCallbacksAndMessages(null);

            RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(this.roomType), "roomId", Strings.nullToEmpty(this.roomId), "msgId", Strings.nullToEmpty(data.getStringExtra("msgId")), "msgUid", Strings.nullToEmpty(data.getStringExtra("msgUid")), "adPos", "1"));

            this.release();
            InterstitialAdManager.loadAdWithCallbacks(this.getActivity(), "", this.roomInfo.videoStopAd, () -> dismissRewardAndReset(), () -> {  });
        }
    }

    // Messages of other rooms raise a notification at most once every 3 seconds.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage chatMessage) {
        // Messages for another room become a sticky ListItem for the host unless that room is
        // muted.
        if (!Strings.nullToEmpty(chatMessage.roomId).equals(this.roomId)) {
            if (MMKV.defaultMMKV(2, null).getBoolean("rooom_silent:" + chatMessage.roomId, false)) {
                return;
            }
            if (this.lastNotifyTime + 3000 <= SystemClock.elapsedRealtime()) {
                this.lastNotifyTime = SystemClock.elapsedRealtime();
                // The push maps onto ListItem: icon to total, title, desc to subtitle, chat to
                // content, room type to footer and room id to badge.
                ListItem listItem = new ListItem();
                listItem.total = chatMessage.icon;
                listItem.title = chatMessage.title;
                listItem.subtitle = chatMessage.desc;
                listItem.content = "chat";
                listItem.footer = chatMessage.roomType;
                listItem.badge = chatMessage.roomId;
                EventBus.getDefault().postSticky(listItem);
            }
        } else if (!this.chatMessagePending) {
            this.chatMessagePending = true;
            this.mainHandler.postDelayed(() -> {
                sendPendingMessage(chatMessage);
            }, (SystemClock.elapsedRealtime() % 1000) + 2000);
        }
    }

    /**
     * Inflates the layout, creates the handlers, loaders and adapters, looks up the views and
     * wires the click, focus, touch and scroll listeners. The lifecycle methods use the handlers
     * and views created here.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        blockAcsView = (BlockAcsView) (rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_chat_room, group, false))
                .findViewById(com.kwad.sdk.R.id.root);
        // bannerHelper's success callback rebinds empty TTVideo rows, and its click callback
        // queues the video stop ad.
        ChatRoomFragment fragment = this;
        (bannerHelper = new VideoCardLoader()).setSuccessCallback(() -> fragment.refreshTTVideoItems());
        bannerHelper.setClickCallback(() -> fragment.handleVideoStopAd());
        fileUploader = new FileUploader();
        // These handlers use the looper of the thread that runs onCreateView, the main thread;
        // onPause, onStop and onDestroyView clear them.
        timerHandler = new Handler();
        afkHandler = new Handler();
        mainHandler = new Handler();
        adHandler = new Handler();
        withdrawBox = rootView.findViewById(com.obbevel.jinmiao.R.id.withdraw_box);
        withdrawFinger = (LottieAnimationView) rootView.findViewById(com.obbevel.jinmiao.R.id.withdraw_finger);
        savingBox = rootView.findViewById(com.obbevel.jinmiao.R.id.saving_box);
        savingFinger = (LottieAnimationView) rootView.findViewById(com.obbevel.jinmiao.R.id.saving_finger);
        savingHot = rootView.findViewById(com.obbevel.jinmiao.R.id.saving_hot);
        savingName = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.saving_name);
        savingDesc = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.saving_desc);
        signFinger = (LottieAnimationView) rootView.findViewById(com.obbevel.jinmiao.R.id.sign_finger);
        taskFinger = (LottieAnimationView) rootView.findViewById(com.obbevel.jinmiao.R.id.task_finger);
        taskBox = rootView.findViewById(com.obbevel.jinmiao.R.id.task_box);
        floatBox = rootView.findViewById(com.obbevel.jinmiao.R.id.float_box);
        signBox = rootView.findViewById(com.obbevel.jinmiao.R.id.sign_box);
        signHot = rootView.findViewById(com.obbevel.jinmiao.R.id.sign_hot);
        taskHot = rootView.findViewById(com.obbevel.jinmiao.R.id.task_hot);
        signName = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.sign_name);
        signDesc = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.sign_desc);
        levelText = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.lv_text);
        balanceText = (TextView) withdrawBox.findViewById(com.obbevel.jinmiao.R.id.balance);
        progressBox = rootView.findViewById(com.obbevel.jinmiao.R.id.progress_box);
        progressAnimation = (LottieAnimationView) rootView.findViewById(com.obbevel.jinmiao.R.id.progress);
        taskName = (TextView) taskBox.findViewById(com.obbevel.jinmiao.R.id.task_name);
        taskDesc = (TextView) taskBox.findViewById(com.obbevel.jinmiao.R.id.task_desc);
        inputEdit = (EditText) rootView.findViewById(com.obbevel.jinmiao.R.id.text_input);
        titleText = (TextView) rootView.findViewById(butterknife.R.id.title);
        messageList = (RecyclerView) rootView.findViewById(com.obbevel.jinmiao.R.id.recycler_view);
        toolsList = (RecyclerView) rootView.findViewById(com.obbevel.jinmiao.R.id.tools);
        emojiList = (RecyclerView) rootView.findViewById(com.obbevel.jinmiao.R.id.emojis);
        toolsPanel = rootView.findViewById(com.obbevel.jinmiao.R.id.tools_box);
        emojiPanel = rootView.findViewById(com.obbevel.jinmiao.R.id.emoji_box);
        headerView = rootView.findViewById(com.obbevel.jinmiao.R.id.report_box);
        footerView = rootView.findViewById(com.kwad.sdk.R.id.bottom);
        emptyView2 = rootView.findViewById(com.obbevel.jinmiao.R.id.reference_box);
        referenceText = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.reference_text);
        returnToBottom = rootView.findViewById(com.obbevel.jinmiao.R.id.return_to_bottom);
        rootView.findViewById(com.obbevel.jinmiao.R.id.showInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment fragment = ChatRoomFragment.this;
                fragment.setInputShown(!fragment.inputShown);
            }
        });
        // Starts with the input row hidden; setInputShown reads inputEdit, so it runs after the
        // lookup above.
        setInputShown(false);
        returnToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageList
                        .scrollToPosition(messageAdapter.getItemCount() - 1);
                isAtBottom = true;
            }
        });
        // Withdraw box click: preloads the close ad, opens the level withdraw view, hides the
        // guide finger and stores taskBtnClicked, which loadRoomInfo checks before showing that
        // finger again. After the view closes, room info reloads and the close ad shows, with
        // another reload when the ad ends.
        withdrawBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("click", "withdrawBtn", null);
                if (roomInfo != null
                        && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId",
                            Strings.nullToEmpty(roomId)));
                    InterstitialAdManager.preload(ChatRoomFragment.this.getActivity(), roomInfo.dlgCloseAd);
                }
                WithdrawOkDialog.showWithdrawOkView((AppCompatActivity) ChatRoomFragment.this.getActivity(), "level", new Runnable() {
                    private void afterAd() {
                        RewardHelper.uploadAdRecords(ChatRoomFragment.this.getActivity());
                        loadRoomInfo();
                    }

                    @Override
                    public void run() {
                        onRewardDialogDone();
                        // roomInfo is read again at callback time, because it may have changed or
                        // become null while the dialog was open.
                        if (roomInfo != null
                                && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                            InterstitialAdManager.show(ChatRoomFragment.this.getActivity(), "",
                                    roomInfo.dlgCloseAd, () -> afterAd());
                        }
                    }
                });
                if (withdrawFinger != null
                        && withdrawFinger.getVisibility() == View.VISIBLE) {
                    withdrawFinger.setVisibility(View.GONE);
                    withdrawFinger.cancelAnimation();
                }
                MMKV.defaultMMKV(2, null).putBoolean("taskBtnClicked", true).commit();
            }
        });
        // Debounced. Without a signAction the sign-in withdraw view opens with the same close ad
        // flow as the withdraw box; with one, the action and its params go to the host.
        signBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "signBtn", null);
                if (roomInfo != null
                        && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId",
                            Strings.nullToEmpty(roomId)));
                    InterstitialAdManager.preload(ChatRoomFragment.this.getActivity(), roomInfo.dlgCloseAd);
                }
                // The ad preload above still runs when roomInfo is null. This return then skips
                // the dialog, the finger hide and the stored flag.
                if (roomInfo == null) {
                    return;
                }
                if (Strings.isNullOrEmpty(roomInfo.signAction)) {
                    WithdrawOkDialog.showWithdrawOkView((AppCompatActivity) ChatRoomFragment.this.getActivity(), "signin",
                            new Runnable() {
                        private void afterAd() {
                            RewardHelper.uploadAdRecords(ChatRoomFragment.this.getActivity());
                            loadRoomInfo();
                        }

                        @Override
                        public void run() {
                            onRewardDialogDone();
                            if (roomInfo != null
                                    && !Strings.isNullOrEmpty(roomInfo.dlgCloseAd)) {
                                InterstitialAdManager.show(ChatRoomFragment.this.getActivity(), "",
                                        roomInfo.dlgCloseAd, () -> afterAd());
                            }
                        }
                    });
                } else {
                    EventBus.getDefault().post(new ValueHolder(roomInfo.signAction,
                            roomInfo.signParam0,
                            roomInfo.signParam1));
                }
                if (signFinger != null
                        && signFinger.getVisibility() == View.VISIBLE) {
                    signFinger.setVisibility(View.GONE);
                    signFinger.cancelAnimation();
                }
                MMKV.defaultMMKV(2, null).putBoolean("signBtnClicked", true).commit();
            }
        });
        // Hides the finger, posts the saving action and stores its clicked flag under savingAction
        // followed by ActionClicked.
        savingBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "savingBox", null);
                if (savingFinger != null
                        && savingFinger.getVisibility() == View.VISIBLE) {
                    savingFinger.setVisibility(View.GONE);
                    savingFinger.cancelAnimation();
                }
                if (roomInfo != null) {
                    EventBus.getDefault().post(new ValueHolder(roomInfo.savingAction,
                            roomInfo.savingParam0,
                            roomInfo.savingParam1));
                    MMKV.defaultMMKV(2, null)
                            .putBoolean(Strings.nullToEmpty(roomInfo.savingAction) + "ActionClicked",
                            true).commit();
                }
            }
        });
        // An empty or tasks action posts tasks and sets tasksOpened; other actions are posted with
        // their params. The clicked flag key uses the action, matching loadRoomInfo.
        taskBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "taskBtn", null);
                if (taskFinger != null
                        && taskFinger.getVisibility() == View.VISIBLE) {
                    taskFinger.setVisibility(View.GONE);
                    taskFinger.cancelAnimation();
                }
                if (roomInfo != null) {
                    if (!Strings.isNullOrEmpty(roomInfo.taskAction)
                            && !"tasks".equals(roomInfo.taskAction)) {
                        EventBus.getDefault().post(new ValueHolder(roomInfo.taskAction,
                                roomInfo.taskParam0,
                                roomInfo.taskParam1));
                    } else {
                        tasksOpened = true;
                        EventBus.getDefault().post(new ValueHolder("tasks"));
                    }
                    MMKV.defaultMMKV(2, null)
                            .putBoolean(Strings.nullToEmpty(roomInfo.taskAction) + "ActionClicked",
                            true).commit();
                }
            }
        });
        // The tools adapter starts empty and loadRoomInfo fills it from the response.
        messageAdapter = new QuickAdapter();
        toolsAdapter = new ToolsQuickAdapter(null);
        emojisAdapter = new EmojisQuickAdapter();
        LinearLayoutManager manager = layoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(manager);
        // Closing the reference box also drops the quoted message, so the next post carries no
        // withMsgId.
        rootView.findViewById(com.obbevel.jinmiao.R.id.reference_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedMessage = null;
                emptyView2.setVisibility(View.GONE);
            }
        });
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // isAtBottom is set back to true only once scrolling stops (state 0, idle) and the
                // last item is fully visible, or the list is empty.
                if (!isAtBottom && newState == 0) {
                    int findLastCompletelyVisibleItemPosition = layoutManager
                            .findLastCompletelyVisibleItemPosition();
                    if (messageAdapter.getItemCount() == 0
                            || findLastCompletelyVisibleItemPosition
                            == messageAdapter.getItemCount() - 1) {
                        isAtBottom = true;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Any upward movement (dy < 0) drops isAtBottom, even a small one.
                if (isAtBottom && dy < 0) {
                    isAtBottom = false;
                }
            }
        });
        // A touch on the list clears focus from the input or a panel, whose focus listeners then
        // hide the keyboard or the panel. This is skipped while the menu shows or during
        // recording, and false is returned so scrolling goes on.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!ChatRoomFragment.this.isDetached() && !menuShowing
                        && !recording) {
                    View currentFocus = ChatRoomFragment.this.getActivity().getCurrentFocus();
                    if (currentFocus != null && currentFocus != view) {
                        currentFocus.clearFocus();
                    }
                }
                return false;
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("back", "ButtonClick", null);
                close();
            }
        });
        // Opening a panel gives it focus, so losing focus later hides it through its focus
        // listener.
        rootView.findViewById(com.obbevel.jinmiao.R.id.emoji_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("emoji", "ButtonClick", null);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    emojiPanel.setVisibility(View.GONE);
                } else {
                    emojiPanel.setVisibility(View.VISIBLE);
                    emojiPanel.requestFocus();
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("more", "ButtonClick", null);
                if (toolsPanel.getVisibility() == View.VISIBLE) {
                    toolsPanel.setVisibility(View.GONE);
                } else {
                    toolsPanel.setVisibility(View.VISIBLE);
                    toolsPanel.requestFocus();
                }
            }
        });
        // Losing focus hides the keyboard and, 500 ms later, scrolls to the end and sets
        // isAtBottom; gaining focus scrolls to the end 100 ms later.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private void scrollAndMarkBottom() {
                messageList
                        .scrollToPosition(messageAdapter.getItemCount() - 1);
                isAtBottom = true;
            }

            private void scrollToLast() {
                messageList
                        .scrollToPosition(messageAdapter.getItemCount() - 1);
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                inputActive = hasFocus;
                if (!hasFocus) {
                    InputMethodManager systemService = (InputMethodManager) ChatRoomFragment.this.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    keyboardOpen = false;
                    view.postDelayed(() -> scrollAndMarkBottom(), 500L);
                } else {
                    view.postDelayed(() -> scrollToLast(), 100L);
                }
            }
        });
        emojiPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    emojiPanel.setVisibility(View.GONE);
                }
            }
        });
        toolsPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    toolsPanel.setVisibility(View.GONE);
                }
            }
        });
        // Logged-in users flip voiceMode, and entering voice mode prepares the recorder. 0 and 8
        // are View.VISIBLE and View.GONE.
        rootView.findViewById(com.obbevel.jinmiao.R.id.microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("microphone", "ButtonClick", null);
                boolean hasBaseLogged = AppServer.hasBaseLogged();
                int visible = 0;
                if (!hasBaseLogged) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                ChatRoomFragment fragment = ChatRoomFragment.this;
                fragment.voiceMode = !fragment.voiceMode;
                if (voiceMode) {
                    startRecording();
                }
                rootView.findViewById(com.obbevel.jinmiao.R.id.microphone_img)
                        .setSelected(voiceMode);
                rootView.findViewById(com.obbevel.jinmiao.R.id.voice_input)
                        .setVisibility(voiceMode ? 0 : 8);
                rootView.findViewById(com.obbevel.jinmiao.R.id.text_input)
                        .setVisibility(voiceMode ? 8 : visible);
            }
        });
        // Send shows while the field has text, more while it is empty.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (Strings.isNullOrEmpty(editable.toString())) {
                    rootView.findViewById(com.obbevel.jinmiao.R.id.send).setVisibility(View.GONE);
                    rootView.findViewById(com.obbevel.jinmiao.R.id.more).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(com.obbevel.jinmiao.R.id.send).setVisibility(View.VISIBLE);
                    rootView.findViewById(com.obbevel.jinmiao.R.id.more).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        (sendButton = rootView.findViewById(com.obbevel.jinmiao.R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("send", "ButtonClick", null);
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                // Non-empty text hides the keyboard (flag 2, HIDE_NOT_ALWAYS) and is sent with the
                // input locked.
                String text = inputEdit.getText().toString();
                if (!Strings.isNullOrEmpty(text)) {
                    InputMethodManager systemService = (InputMethodManager) ChatRoomFragment.this.getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), 2);
                    }
                    sendTextWithLock(text);
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReport();
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.cancle_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeInputPanel();
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                if ("room".equals(roomType)) {
                    EventBus.getDefault().post(new ValueHolder("room_setting", roomType,
                            roomId));
                } else if ("user".equals(roomType)) {
                    EventBus.getDefault().post(new ValueHolder("user", roomId, "1"));
                }
            }
        });
        ((Button) rootView.findViewById(com.obbevel.jinmiao.R.id.voice_input)).setOnTouchListener(new View.OnTouchListener() {
            // Press starts recording when startRecording allows it and mutes other sound; release
            // stops and destroys the recording and unmutes; moving outside the button switches to
            // cancel, and back inside continues. Returning false lets the button handle the touch
            // as well.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 0: down, 1: up, 2: move
                int action = event.getAction();
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (isOutsideTouch(view, event)) {
                                AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).willCancelRecord();
                            } else {
                                AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).continueRecord();
                            }
                        }
                    } else {
                        SoundPlayer.unmute();
                        recording = false;
                        AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).stopRecord();
                        AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).destroyRecord();
                    }
                } else if (startRecording()) {
                    SoundPlayer.mute();
                    AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).startRecord();
                    recording = true;
                }
                return false;
            }
        });
        // 7 emoji columns and 4 tool columns; load-more is off on the lists that have it, and
        // up-fetch on the message list leads to loadOlderMessages.
        emojiList.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        emojisAdapter.getLoadMoreModule().setEnableLoadMore(false);
        emojiList.setAdapter(emojisAdapter);
        toolsList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        toolsList.setAdapter(toolsAdapter);
        messageAdapter.getLoadMoreModule().setEnableLoadMore(false);
        messageAdapter.getUpFetchModule().setUpFetchEnable(true);
        messageList.setAdapter(messageAdapter);
        // The listener is also kept in itemClickListener, so it can be reused outside this
        // method.
        OnItemClickListener listener = itemClickListener = new OnItemClickListener() {
            // A tap on a row first drops focus from the input or the panels, then reports and
            // dispatches through handleChatRoomAction with the row's action and params.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                View currentFocus = ChatRoomFragment.this.getActivity().getCurrentFocus();
                if (currentFocus == inputEdit
                        || currentFocus == toolsPanel
                        || currentFocus == emojiPanel) {
                    currentFocus.clearFocus();
                }
                ChatsServiceBackend.Message item = (ChatsServiceBackend.Message) adapter.getItem(position);
                ChatRoomFragment.this.report("" + item.action, "onItemClickMessage",
                        ImmutableMap.of("action", "" + item.action, "param0", "" + item.param0, "param1", "" + item.param1));
                handleChatRoomAction(item, view, item.action, item.param0, item.param1);
            }
        };
        messageAdapter.setOnItemClickListener(listener);
        messageAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.Message item = (ChatsServiceBackend.Message) adapter.getItem(position);
                showMessageMenu(view, item);
                return true;
            }
        });
        // The panel closes first; actions need login and go to handleChatAction with postUnknown
        // true.
        toolsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                toolsPanel.setVisibility(View.GONE);
                ChatsServiceBackend.Tool item = (ChatsServiceBackend.Tool) adapter.getItem(position);
                ChatRoomFragment.this.report("" + item.action, "onItemClickTool",
                        ImmutableMap.of("action", "" + item.action, "param0", "" + item.param0, "param1", "" + item.param1));
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                handleChatAction(item.action, item.param0, item.param1, true);
            }
        });
        // Taps need login; the emoji is sent as a text message of its own and the panel closes.
        emojisAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                String item = (String) adapter.getItem(position);
                ChatRoomFragment.this.report("" + item, "onItemClickEmoji", null);
                sendTextMessage(item);
                emojiPanel.setVisibility(View.GONE);
            }
        });
        messageAdapter.getUpFetchModule().setOnUpFetchListener(new OnUpFetchListener() {
            @Override
            public void onUpFetch() {
                loadOlderMessages();
            }
        });
        // Tapping the note asks for the permission its reqPms names: notifications through
        // PermissionHelper for 1, app installs for 2.
        rootView.findViewById(com.obbevel.jinmiao.R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roomInfo == null) {
                    return;
                }
                ChatRoomFragment.this.report("onClick", "requirePermission",
                        ImmutableMap.of("type", "" + roomInfo.reqPms));
                if (roomInfo.reqPms == 1) {
                    PermissionHelper.requestPermissions(ChatRoomFragment.this.getActivity());
                } else if (roomInfo.reqPms == 2) {
                    Application.doRequireInstallPermission();
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.note_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(com.obbevel.jinmiao.R.id.note_box).setVisibility(View.GONE);
            }
        });
        // A tap on the top of the float box calls hasPendingItems, debounced.
        rootView.findViewById(com.obbevel.jinmiao.R.id.float_top).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                hasPendingItems();
            }
        });
        // Until the ad has been tapped once (qttadClicked), the close button acts like a tap on
        // the ad; afterwards it just hides the box.
        rootView.findViewById(com.obbevel.jinmiao.R.id.float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("clickCloseBtn", "QttPullAliveAd", null);
                if (!MMKV.defaultMMKV(2, null).getBoolean("qttadClicked", false)) {
                    hasPendingItems();
                } else {
                    lastClickTime = 0L;
                    floatBox.setVisibility(View.GONE);
                    rootView.findViewById(com.obbevel.jinmiao.R.id.ad_finger)
                            .setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    /**
     * Releases what the view owned: Dp elements, cached feed ads, loader caches and pending
     * main-handler work. chatMessagePending is reset because the queued refresh that would clear
     * it was just removed.
     */
    @Override
    public void onDestroyView() {
        bannerHelper.release();
        for (IDPElement element : adElements) {
            element.destroy();
        }
        adElements.clear();
        for (CachedAd ad : feedAds) {
            NativeFeedAdLoader.releaseAd(ad);
        }
        feedAds.clear();

        if (newerLoader != null) {
            newerLoader.clearCache();
            newerLoader = null;
        }

        if (feedAdLoader != null) {
            feedAdLoader.clearCache();
            newerLoader = null;
        }

        mainHandler.removeCallbacksAndMessages(null);
        chatMessagePending = false;

        super.onDestroyView();
    }

    /**
     * Showing or hiding the fragment does not change its lifecycle state, so the change is
     * forwarded to onResume and onPause, which check isHidden themselves.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!this.isHidden()) {
            this.onResume();
        } else {
            this.onPause();
        }
    }

    /**
     * After login while visible, marks the user active and forces room info and messages to
     * reload; that reload also runs a held-back action.
     */
    @Override
    public void onLogin(LoginState wechat) {
        super.onLogin(wechat);
        if (!isHidden() && !isDetached()) {
            NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {

                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                }
            });
            needsRefresh = true;
            loadRoomInfo();
        }
    }

    /**
     * Blocks fetches through isRefreshing, stops the poll loop and pending ad work, and pauses the
     * native ads in the cache.
     */
    @Override
    public void onPause() {
        isRefreshing = true;
        timerHandler.removeCallbacksAndMessages(null);

        adHandler.removeCallbacksAndMessages(null);
        for (CachedAd ad : feedAds) {
            GMNativeAd nativeAd = ad.nativeAd;

            if (nativeAd != null) {
                nativeAd.onPause();
            }
        }

        super.onPause();
    }

    /**
     * Request code 2 is the calendar request from addCalendarReminder. The reminder is added on a
     * 0 ms post, after this callback returns, with false so it does not ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission("android.permission.WRITE_CALENDAR") != 0) {
                    report("refuse", "WRITE_CALENDAR", null);
                    return;
                }
            }
            report("GRANTED", "WRITE_CALENDAR", null);

            afkHandler.postDelayed(() -> {
                addCalendarReminder(false);
            }, 0);
        }
    }

    /**
     * Does nothing more while hidden. Otherwise resumes visible native ads, prompts login,
     * re-enables fetching, loads the video card, checks the permission note except for the Duoduo
     * and DuoBaoQun versions, marks the user active, scrolls to the end while following, loads
     * room info and messages unless isDirty skips them once, and restarts the poll loop. Last it
     * shows one queued ad, or posts the delayed record upload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }
        for (CachedAd ad : feedAds) {
            GMNativeAd nativeAd = ad.nativeAd;
            if (nativeAd != null && ad.visible)
                nativeAd.resume();
        }

        // The static flag limits this login prompt to the first resume without login.
        if (!AppServer.hasBaseLogged() && !initialized) {
            initialized = true;
            EventBus.getDefault().post(new SessionOptions(false));
        }

        applyStatusBar();
        isRefreshing = false;

        bannerHelper.loadCard();
        isLoadingHistory = false;

        if (!AppServer.isDuoduoVersion() && !AppServer.isDuoBaoQunVersion()) {
            checkPermissionNote();
        }
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 1).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });
        if (autoScroll) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        if (isDirty) {
            isDirty = false;
        } else {
            loadRoomInfo();
            loadMessages();
        }

        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(() -> runPeriodicCheck(), 1000);

        boolean hasMoreMessages = hasMore;

        // Queued ads are taken in order: a message close ad, then an ad id in lastAction; hasMore
        // is cleared on each path.
        if (hasMoreMessages && pendingMessage != null) {
            hasMore = false;
            showCloseAd(pendingMessage);
        } else if (hasMoreMessages && !Strings.isNullOrEmpty(lastAction)) {
            hasMore = false;
            RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(roomType), "roomId", Strings.nullToEmpty(roomId)));
            release();
            InterstitialAdManager.show(getActivity(), "", lastAction, () -> resetRewardAndDismiss());
        } else {
            hasMore = false;
            // After release() there is no delayed upload, and the flag is consumed here.
            if (adStopped) {
                adStopped = false;
            } else {
                adHandler.postDelayed(() -> dismissRewardDialog(), 1000);
            }
        }
    }

    /**
     * Lets fetches run again when the screen starts while visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isHidden()) {
            return;
        }

        isRefreshing = false;
    }

    /**
     * Stops voice playback and the handlers' pending work before the status report.
     */
    @Override
    public void onStop() {
        AudioPlayManager.getInstance().stopPlay();

        timerHandler.removeCallbacksAndMessages(null);
        adHandler.removeCallbacksAndMessages(null);
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).updateActiveStatus(roomType, roomId, 0).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }
        });
        super.onStop();
    }

    /**
     * The payload carries roomType as first and roomId as second.
     */
    @Override
    public BaseFragment.Payload createPayload() {
        BaseFragment.Payload payload = new BaseFragment.Payload();
        payload.first = roomType;
        payload.second = roomId;
        return payload;
    }

    /**
     * No activity counts as destroyed, so guards that check it return early once detached.
     */
    public final boolean isActivityDestroyed() {
        if (getActivity() == null) return true;
        return getActivity().isDestroyed();
    }

    public final void openPopupAt(String flag, String title, String subtitle) {
        // Computes the centre of withdrawBox in window coordinates. A view at (100, 400) sized
        // 200x80 gives (200, 440).
        int[] location = new int[2];
        withdrawBox.getLocationInWindow(location);
        location[0] += withdrawBox.getWidth() / 2;
        location[1] += withdrawBox.getHeight() / 2;
        anchorLocation[0] = location[0];
        anchorLocation[1] = location[1];
        // Shows the reward animation at that point; when it ends, subtitle goes into statusText.
        AnswerSuccessManager.getInstance().showReward((AppCompatActivity) getActivity(), title, "", anchorLocation, "", null, null, () -> {
            setStatusText(subtitle);
        });
    }

    /**
     * No activity counts as not finishing; isActivityDestroyed covers that case in the guards that
     * use both.
     */
    public final boolean isActivityFinishing() {
        if (getActivity() == null) return false;
        return getActivity().isFinishing();
    }

    /**
     * Posts a reply action message. The input is cleared and enabled again whatever the result,
     * then the list refreshes to its end and the server's message is toasted when present.
     */
    public final void sendReplyMessage(String withMsg, String title) {
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.type = "reply";
        newMessage.text = withMsg;
        newMessage.value = title;
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                inputEdit.getText().clear();
                inputEdit.setEnabled(true);
                isAtBottom = true;
                scheduleUpdate();

                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getActivity(), message);
                }
            }
        });
    }

    /**
     * Lets the user pick one image or video, with camera and compression, then uploads it as a
     * file message with its width, height and duration while a loading popup blocks the screen.
     */
    public void openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(ImageEngineFactory.create())
                .isWithVideoImage(true)
                .isPreviewVideo(true)
                .isGif(true)
                .isUseCustomCamera(false)
                .isWeChatStyle(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .queryMaxFileSize(100)
                .selectionMode(PictureConfig.SINGLE)
                .isPreviewImage(true)
                .isCamera(true)
                .isCompress(true)
                .cutOutQuality(90)
                .minimumCompressSize(500)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // GIFs use the original path; other media prefer the cropped file, then
                        // the compressed one, then the original.
                        if (result.isEmpty()) return;

                        LocalMedia media = result.get(0);
                        String mimeType = Strings.nullToEmpty(media.getMimeType());
                        String localFile;
                        if (mimeType.contains("gif")) {
                            localFile = media.getPath();
                        } else {
                            if (media.isCut()) {
                                localFile = media.getCutPath();
                            } else if (media.isCompressed()) {
                                localFile = media.getCompressPath();
                            } else {
                                localFile = media.getPath();
                            }
                        }

                        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
                        message.type = "file";
                        message.roomId = roomId;
                        message.roomType = roomType;
                        message.duration = (int) media.getDuration();
                        message.width = media.getWidth();
                        message.height = media.getHeight();

                        BasePopupView popup = new XPopup.Builder(getActivity())
                                .popupAnimation(PopupAnimation.NoAnimation)
                                .enableDrag(false)
                                .hasShadowBg(Boolean.TRUE)
                                .dismissOnBackPressed(Boolean.FALSE)
                                .asLoading(null, com.obbevel.jinmiao.R.layout.loading)
                                .show();

                        // On success the list refreshes to its end; failures show the upload or
                        // post message when there is one.
                        uploadAndSend(message, localFile, media.getMimeType(), (success, msg, file) -> {
                            popup.dismiss();
                            if (success) {
                                isAtBottom = true;
                                scheduleUpdate();
                            } else {
                                if (!Strings.isNullOrEmpty(msg)) {
                                    ToastUtils.show(getActivity(), msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    /**
     * Refreshable entry point: while visible and attached, forces room info and messages to
     * reload.
     */
    @Override
    public void refresh() {
        if (!isHidden() && !isDetached() && !isActivityFinishing() && !isActivityDestroyed()) {
            needsRefresh = true;
            loadRoomInfo();
        }
    }

    /**
     * Posts text without locking the input, used for emoji and reactions. A failure toasts the
     * message; the list refreshes to its end either way.
     */
    public final void sendTextMessage(String text) {
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.text = text;
        newMessage.type = "text";
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (!success) {
                    ToastUtils.show(getActivity(), message);
                }
                isAtBottom = true;
                scheduleUpdate();
            }
        });
    }

    public final void postMessage(ChatsServiceBackend.NewMessage message, FileUploader.UploadCallback callback) {
        // Link clicks within 500 ms of this request are ignored.
        lastActionTime = SystemClock.elapsedRealtime();
        // A quoted message is attached by offset; it stays set until a response arrives, which
        // clears it and hides the reference box.
        if (selectedMessage != null) {
            message.withMsgId = "" + selectedMessage.offset;
        }

        // The callback gets success when error is 0, with the server's message; a failed response
        // or a network error reports false.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).postMessages(message).enqueue(new ApiCallback<ChatsServiceBackend.NewMessageRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.NewMessageRes> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(false, "", "");
                }

                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.NewMessageRes> call, Response<ChatsServiceBackend.NewMessageRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    selectedMessage = null;
                    emptyView2.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onResult(response.body().error == 0, response.body().message, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, "网络异常，请稍后再试", "");
                    }
                }
            }
        });

    }

    @Override
    public void setCloseListener(BaseFragment.OnCloseListener listener) {
        super.setCloseListener(listener);
    }

    /**
     * Uploads the local file first; on success the returned file value is set on the message and
     * it is posted with the same callback. An upload failure goes straight to the callback.
     */
    public final void uploadAndSend(ChatsServiceBackend.NewMessage message, String localFile, String mimeType, FileUploader.UploadCallback callback) {
        fileUploader.uploadFileAsync(getActivity(), localFile, mimeType, (success, msg, file) -> {
            if (success) {
                message.file = file;
                postMessage(message, callback);
            } else {
                if (callback != null) {
                    callback.onResult(success, msg, file);
                }
            }
        });
    }

    /**
     * Locks send and input until the post returns; then unlocks them, clears the field and
     * refreshes to the end, on success or failure.
     */
    public final void sendTextWithLock(String text) {
        sendButton.setEnabled(false);
        inputEdit.setEnabled(false);
        ChatsServiceBackend.NewMessage newMessage = new ChatsServiceBackend.NewMessage();
        newMessage.roomId = roomId;
        newMessage.roomType = roomType;
        newMessage.text = text;
        newMessage.type = "text";
        postMessage(newMessage, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (!success) {
                    ToastUtils.show(getActivity(), message);
                }
                sendButton.setEnabled(true);
                inputEdit.getText().clear();
                inputEdit.setEnabled(true);
                isAtBottom = true;
                scheduleUpdate();
            }
        });
    }

    /**
     * Checks that the recorded file exists, then uploads it as audio/amr and posts a voice message
     * with the duration; the result goes to handleRequestResult.
     */
    public final void sendVoiceMessage(Uri filePath, int durationMs) {
        if (!new File(filePath.getPath()).exists()) {
            ToastUtils.show(getActivity(), "语音录制失败");
            report("fileNotExit", "AudioRecord", null);
            return;
        }

        ChatsServiceBackend.NewMessage message = new ChatsServiceBackend.NewMessage();
        message.type = "voice";
        message.roomId = roomId;
        message.roomType = roomType;
        message.duration = durationMs;
        uploadAndSend(message, filePath.getPath(), "audio/amr", (result, messageText, s) -> handleRequestResult(result, messageText, s));
    }

    /**
     * Adds a ClickableSpan over a URLSpan's range with the same flags. Only mychat, http and https
     * links get one, and a zero-length span is skipped.
     */
    public final void applyLinkSpan(SpannableString content, URLSpan span) {
        int start = content.getSpanStart(span);
        int end = content.getSpanEnd(span);
        if (start == end) {
            return;
        }

        int flags = content.getSpanFlags(span);
        String url = span.getURL();
        if (!Strings.isNullOrEmpty(url)) {
            Uri uri = Uri.parse(url);
            if ("mychat".equals(uri.getScheme()) || "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public long lastSpanClick = 0;

                    @Override
                    public void onClick(View widget) {
                        // Link clicks are ignored altogether while isOnline is set.
                        if (isOnline) {
                            return;
                        }

                        // Ignore clicks within 500 ms of the last request or of the last click on this span
                        if (lastActionTime + 500 >= SystemClock.elapsedRealtime()) {
                            return;
                        }

                        // lastSpanClick belongs to this span, so two links in one message are
                        // throttled separately.
                        if (lastSpanClick + 500 >= SystemClock.elapsedRealtime()) {
                            return;
                        }
                        lastSpanClick = SystemClock.elapsedRealtime();
                        report("onClick", "ATagOfText", ImmutableMap.of("url", Strings.nullToEmpty(url)));
                        if (!Strings.isNullOrEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            // http and https go out as the web action carrying the URL.
                            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                                handleChatAction("web", url, "", true);
                            } else if ("mychat".equals(uri.getScheme())) {
                                String withMsg = uri.getQueryParameter("withMsg");
                                ChatsServiceBackend.Message withMessage = !Strings.isNullOrEmpty(withMsg) ? new Gson().fromJson(withMsg, ChatsServiceBackend.Message.class) : null;
                                if (withMessage != null) {
                                    handleChatRoomAction(withMessage, null, uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"));
                                } else {
                                    handleChatAction(uri.getHost(), uri.getQueryParameter("param0"), uri.getQueryParameter("param1"), true);
                                }
                            }
                        }
                    }
                };
                content.setSpan(clickableSpan, start, end, flags);
            }
        }
    }

    /**
     * Shows or hides the input row beside the showInput button; the text field and the voice
     * button follow voiceMode.
     */
    public final void setInputShown(boolean shown) {
        inputShown = shown;
        int visibility = shown ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.microphone).setVisibility(visibility);
        rootView.findViewById(R.id.text_input).setVisibility(shown && !voiceMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.voice_input).setVisibility(shown && voiceMode ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.emoji_btn).setVisibility(visibility);
        // As the text watcher does: send while the field holds text, more while it is empty.
        boolean typed = !Strings.isNullOrEmpty(inputEdit.getText().toString());
        rootView.findViewById(R.id.send).setVisibility(shown && typed ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.more).setVisibility(shown && !typed ? View.VISIBLE : View.GONE);
    }

    // Expanding opens the tools panel; collapsing closes both bottom panels.
    private void setPanelExpanded(boolean expanded) {
        if (!expanded) {
            emojiPanel.setVisibility(View.GONE);
        }
        toolsPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    // Puts the text of the HTML into the input field, with the cursor at its end.
    private void handleInputText(String html) {
        inputEdit.setText(Html.fromHtml(Strings.nullToEmpty(html)));
        inputEdit.setSelection(inputEdit.length());
    }

    // Fetches the messages on the main handler, after the caller has finished changing the list.
    private void scheduleUpdate() {
        mainHandler.post(() -> loadMessages());
    }

    // Rebinds the rows once the room info (and with it the feed ad loader) has changed.
    private void refreshFeedView() {
        messageAdapter.notifyDataSetChanged();
    }

    // A withdraw, pin or red packet dialog may have changed balance and level, so the room info is
    // loaded again.
    private void onRewardDialogDone() {
        loadRoomInfo();
    }

    // "putInSaving" goes to the event bus like the other actions the host handles.
    private void putInSaving(String action, String param1, String param2) {
        EventBus.getDefault().post(new ValueHolder(action, param1, param2));
    }
}

package com.obbevel.mygold.chat;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnUpFetchListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.ad.InterstitialAdManager;
import app.ad.NativeFeedAdLoader;
import app.ad.VideoCardLoader;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.util2.CachedAd;
import app.util2.NetworkConfig;
import app.util2.PermissionHelper;
import app.util2.Refreshable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.Notification;
import com.lqr.audio.AudioRecordManager;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Chat room screen: a message list whose older history loads by pulling at the top, text, voice
 * and emoji input, a tools grid, and the withdraw, sign, saving and task boxes that report clicks
 * and post actions on the EventBus.
 */
public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
    public static boolean waitFrame;
    public View reportBox;
    public TextView balanceText;
    public View bottomView;
    public TextView taskName;
    public View referenceBox;
    public TextView taskDesc;
    public TextView referenceText;
    public LottieAnimationView progressAnimation;
    public View returnToBottom;
    public LottieAnimationView withdrawFinger;
    public LottieAnimationView signFinger;
    public RecyclerView toolsList;
    public LottieAnimationView taskFinger;
    public RecyclerView emojiList;
    public View floatBox;
    public View withdrawBox;
    public View progressBox;
    public VideoCardLoader videoCardLoader;
    public View taskBox;
    public View signBox;
    public LinearLayoutManager layoutManager;
    public View signHot;
    public View taskHot;
    public View rootView;
    public TextView signName;
    public BlockAcsView blockAcsView;
    public TextView signDesc;
    public TextView savingName;
    public RecyclerView messageList;
    public TextView savingDesc;
    public EditText inputEdit;
    public View savingBox;
    public OnItemClickListener messageClickListener;
    public LottieAnimationView savingFinger;
    public View savingHot;
    public boolean loadingHistory;
    public String roomId;
    public QuickAdapter messageAdapter;
    public ToolsQuickAdapter toolsAdapter;
    public boolean voiceMode;
    public EmojisQuickAdapter emojisAdapter;
    public boolean keyboardOpen;
    public boolean inputActive;
    public FileUploader fileUploader;
    public View sendButton;
    public String roomType;
    public TextView titleText;
    public boolean paused;
    public Handler mainHandler;
    public Handler timerHandler;
    public Notification feedAdCache;
    public Handler adHandler;
    public ChatsServiceBackend.Message selectedMessage;
    public Handler afkHandler;
    public String lastAction;
    public long lastClickTime;
    public View toolsBox;
    public CustomDialog adHelper;
    public View emojiBox;
    public TextView levelText;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public boolean atBottom = true;
    public boolean hasMore = true;
    public List<CachedAd> feedAds = new LinkedList<>();
    public Map<Integer, ChatsServiceBackend.Message> messageById = new HashMap<>();
    public boolean noticeShown = false;

    /**
     * Grid adapter for the tools box; each cell shows a tool name and an optional image.
     */
    public static final class ToolsQuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Tool, BaseViewHolder> {
        public ToolsQuickAdapter(List<ChatsServiceBackend.Tool> list) {
            super(com.obbevel.jinmiao.R.layout.list_item_chat_room_tool, list);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Tool tool) {
            holder.setText(butterknife.R.id.title, tool.name);
            ImageView viewOrNull = (ImageView) holder.getViewOrNull(com.kwad.sdk.R.id.image);
            if (viewOrNull != null) {
                // Rows are recycled, so the old drawable is cleared first; otherwise a tool with
                // no image would show the picture of the tool that used the row before.
                viewOrNull.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(tool.image)) {
                    NetworkConfig.getPicasso().load(tool.image).into(viewOrNull);
                }
            }
        }
    }

    /**
     * Looks up every view once and wires all listeners, then returns the inflated root. It keeps
     * no state beyond the fields it assigns.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        blockAcsView = (BlockAcsView) (rootView = inflater.inflate(com.obbevel.jinmiao.R.layout.fragment_chat_room, group, false))
                .findViewById(com.kwad.sdk.R.id.root);
        ChatRoomFragment fragment = this;
        (videoCardLoader = new VideoCardLoader()).setSuccessCallback(() -> fragment.refreshTTVideoItems());
        videoCardLoader.setClickCallback(() -> fragment.handleVideoStopAd());
        fileUploader = new FileUploader();
        // Handler() binds to the looper of the calling thread, so these four handlers post to the
        // thread that runs onCreateView.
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
        toolsBox = rootView.findViewById(com.obbevel.jinmiao.R.id.tools_box);
        emojiBox = rootView.findViewById(com.obbevel.jinmiao.R.id.emoji_box);
        reportBox = rootView.findViewById(com.obbevel.jinmiao.R.id.report_box);
        bottomView = rootView.findViewById(com.kwad.sdk.R.id.bottom);
        referenceBox = rootView.findViewById(com.obbevel.jinmiao.R.id.reference_box);
        referenceText = (TextView) rootView.findViewById(com.obbevel.jinmiao.R.id.reference_text);
        returnToBottom = rootView.findViewById(com.obbevel.jinmiao.R.id.return_to_bottom);
        rootView.findViewById(com.obbevel.jinmiao.R.id.showInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment fragment = ChatRoomFragment.this;
                fragment.setInputShown(!ChatRoomFragment.isInputShown(fragment));
            }
        });
        // The input area starts hidden; the showInput button toggles it.
        setInputShown(false);
        returnToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.getMessageList(ChatRoomFragment.this)
                        .scrollToPosition(ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).getItemCount() - 1);
                ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
            }
        });
        withdrawBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("click", "withdrawBtn", null);
                // The interstitial is preloaded before the dialog opens, so it can be ready when
                // the dialog finishes. The ad info must be set before the preload.
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null
                        && !Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd)) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(ChatRoomFragment.getRoomType(ChatRoomFragment.this)), "roomId",
                            Strings.nullToEmpty(ChatRoomFragment.getRoomId(ChatRoomFragment.this))));
                    InterstitialAdManager.preload(ChatRoomFragment.this.getActivity(), ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd);
                }
                // The Runnable runs when the dialog is done. refreshInfo is reached only through
                // the ad-close callback, so with no dlgCloseAd only onRewardDialogDone runs.
                WithdrawOkDialog.show((AppCompatActivity) ChatRoomFragment.this.getActivity(), "level", new Runnable() {
                    private void afterAd() {
                        RewardHelper.uploadAdRecords(ChatRoomFragment.this.getActivity());
                        ChatRoomFragment.refreshInfo(ChatRoomFragment.this, false);
                    }

                    @Override
                    public void run() {
                        ChatRoomFragment.onRewardDialogDone(ChatRoomFragment.this);
                        // chatInfo is read again at callback time, because it may have changed or
                        // become null while the dialog was open.
                        if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null
                                && !Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd)) {
                            InterstitialAdManager.show(ChatRoomFragment.this.getActivity(), "",
                                    ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd, () -> afterAd());
                        }
                    }
                });
                // 0 is View.VISIBLE and 8 is View.GONE. The finger hint is hidden only while it is
                // showing, and only after the first click.
                if (ChatRoomFragment.getWithdrawFinger(ChatRoomFragment.this) != null
                        && ChatRoomFragment.getWithdrawFinger(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getWithdrawFinger(ChatRoomFragment.this).setVisibility(8);
                    ChatRoomFragment.getWithdrawFinger(ChatRoomFragment.this).cancelAnimation();
                }
                // The flag is stored under "taskBtnClicked", so it persists across launches.
                MMKV.defaultMMKV(2, null).putBoolean("taskBtnClicked", true).commit();
            }
        });
        signBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "signBtn", null);
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null
                        && !Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd)) {
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", Strings.nullToEmpty(ChatRoomFragment.getRoomType(ChatRoomFragment.this)), "roomId",
                            Strings.nullToEmpty(ChatRoomFragment.getRoomId(ChatRoomFragment.this))));
                    InterstitialAdManager.preload(ChatRoomFragment.this.getActivity(), ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd);
                }
                // The ad preload above still runs when chatInfo is null. This return then skips
                // the dialog, the finger hide and the stored flag.
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) == null) {
                    return;
                }
                // An empty signAction opens the local sign-in dialog. Any other value is posted as
                // an action on the EventBus with its two params.
                if (Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).signAction)) {
                    WithdrawOkDialog.show((AppCompatActivity) ChatRoomFragment.this.getActivity(), "signin",
                            new Runnable() {
                        private void afterAd() {
                            RewardHelper.uploadAdRecords(ChatRoomFragment.this.getActivity());
                            ChatRoomFragment.refreshInfo(ChatRoomFragment.this, false);
                        }

                        @Override
                        public void run() {
                            ChatRoomFragment.onRewardDialogDone(ChatRoomFragment.this);
                            if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null
                                    && !Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd)) {
                                InterstitialAdManager.show(ChatRoomFragment.this.getActivity(), "",
                                        ChatRoomFragment.getChatInfo(ChatRoomFragment.this).dlgCloseAd, () -> afterAd());
                            }
                        }
                    });
                } else {
                    EventBus.getDefault().post(new ValueHolder(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).signAction,
                            ChatRoomFragment.getChatInfo(ChatRoomFragment.this).signParam0,
                            ChatRoomFragment.getChatInfo(ChatRoomFragment.this).signParam1));
                }
                if (ChatRoomFragment.getSignFinger(ChatRoomFragment.this) != null
                        && ChatRoomFragment.getSignFinger(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getSignFinger(ChatRoomFragment.this).setVisibility(8);
                    ChatRoomFragment.getSignFinger(ChatRoomFragment.this).cancelAnimation();
                }
                MMKV.defaultMMKV(2, null).putBoolean("signBtnClicked", true).commit();
            }
        });
        savingBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "savingBox", null);
                if (ChatRoomFragment.getSavingFinger(ChatRoomFragment.this) != null
                        && ChatRoomFragment.getSavingFinger(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getSavingFinger(ChatRoomFragment.this).setVisibility(8);
                    ChatRoomFragment.getSavingFinger(ChatRoomFragment.this).cancelAnimation();
                }
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null) {
                    EventBus.getDefault().post(new ValueHolder(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).savingAction,
                            ChatRoomFragment.getChatInfo(ChatRoomFragment.this).savingParam0,
                            ChatRoomFragment.getChatInfo(ChatRoomFragment.this).savingParam1));
                    // The key is savingAction plus "ActionClicked". A null action gives the key
                    // "ActionClicked".
                    MMKV.defaultMMKV(2, null)
                            .putBoolean(Strings.nullToEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).savingAction) + "ActionClicked",
                            true).commit();
                }
            }
        });
        taskBox.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.this.report("click", "taskBtn", null);
                if (ChatRoomFragment.getTaskFinger(ChatRoomFragment.this) != null
                        && ChatRoomFragment.getTaskFinger(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getTaskFinger(ChatRoomFragment.this).setVisibility(8);
                    ChatRoomFragment.getTaskFinger(ChatRoomFragment.this).cancelAnimation();
                }
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) != null) {
                    // An empty taskAction and the literal "tasks" both open the task list and set
                    // tasksOpened. Any other action is posted as is.
                    if (!Strings.isNullOrEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskAction)
                            && !"tasks".equals(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskAction)) {
                        EventBus.getDefault().post(new ValueHolder(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskAction,
                                ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskParam0,
                                ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskParam1));
                    } else {
                        ChatRoomFragment.setTasksOpened(ChatRoomFragment.this, true);
                        EventBus.getDefault().post(new ValueHolder("tasks"));
                    }
                    // The key uses the raw taskAction, so an empty action stores "ActionClicked"
                    // rather than "tasksActionClicked".
                    MMKV.defaultMMKV(2, null)
                            .putBoolean(Strings.nullToEmpty(ChatRoomFragment.getChatInfo(ChatRoomFragment.this).taskAction) + "ActionClicked",
                            true).commit();
                }
            }
        });
        messageAdapter = new QuickAdapter();
        toolsAdapter = new ToolsQuickAdapter(null);
        emojisAdapter = new EmojisQuickAdapter();
        LinearLayoutManager manager = layoutManager = new LinearLayoutManager(getContext());
        messageList.setLayoutManager(manager);
        rootView.findViewById(com.obbevel.jinmiao.R.id.reference_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.setReplyMessage(ChatRoomFragment.this, null);
                ChatRoomFragment.getReferenceBox(ChatRoomFragment.this).setVisibility(8);
            }
        });
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // atBottom is set back to true only once scrolling stops (state 0, idle) and the
                // last item is fully visible, or the list is empty.
                if (!ChatRoomFragment.isAtBottom(ChatRoomFragment.this) && newState == 0) {
                    int findLastCompletelyVisibleItemPosition = ChatRoomFragment.getLayoutManager(ChatRoomFragment.this)
                            .findLastCompletelyVisibleItemPosition();
                    if (ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).getItemCount() == 0
                            || findLastCompletelyVisibleItemPosition
                            == ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).getItemCount() - 1) {
                        ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Any upward movement (dy < 0) drops atBottom, even a small one.
                if (ChatRoomFragment.isAtBottom(ChatRoomFragment.this) && dy < 0) {
                    ChatRoomFragment.setAtBottom(ChatRoomFragment.this, false);
                }
            }
        });
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the list clears focus from whatever view holds it. Because the emoji
                // and tools boxes hide on focus loss, this collapses them and also closes the
                // keyboard. It is skipped while a message menu is showing or a recording is in
                // progress.
                if (!ChatRoomFragment.this.isDetached() && !ChatRoomFragment.isMenuShowing(ChatRoomFragment.this)
                        && !ChatRoomFragment.isRecording(ChatRoomFragment.this)) {
                    View currentFocus = ChatRoomFragment.this.getActivity().getCurrentFocus();
                    if (currentFocus != null && currentFocus != view) {
                        currentFocus.clearFocus();
                    }
                }
                // Returning false lets the RecyclerView still handle the touch, so scrolling keeps
                // working.
                return false;
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("back", "ButtonClick", null);
                ChatRoomFragment.goBack(ChatRoomFragment.this);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.emoji_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("emoji", "ButtonClick", null);
                // Focus is requested on open so that the focus listener below can hide the box
                // once focus moves elsewhere.
                if (ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).setVisibility(8);
                } else {
                    ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).setVisibility(0);
                    ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).requestFocus();
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("more", "ButtonClick", null);
                // Same toggle as the emoji box. The requested focus lets the box close itself on
                // focus loss.
                if (ChatRoomFragment.getToolsBox(ChatRoomFragment.this).getVisibility() == 0) {
                    ChatRoomFragment.getToolsBox(ChatRoomFragment.this).setVisibility(8);
                } else {
                    ChatRoomFragment.getToolsBox(ChatRoomFragment.this).setVisibility(0);
                    ChatRoomFragment.getToolsBox(ChatRoomFragment.this).requestFocus();
                }
            }
        });
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            private void scrollAndMarkBottom() {
                ChatRoomFragment.getMessageList(ChatRoomFragment.this)
                        .scrollToPosition(ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).getItemCount() - 1);
                ChatRoomFragment.setAtBottom(ChatRoomFragment.this, true);
            }

            private void scrollToLast() {
                ChatRoomFragment.getMessageList(ChatRoomFragment.this)
                        .scrollToPosition(ChatRoomFragment.getMessageAdapter(ChatRoomFragment.this).getItemCount() - 1);
            }

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus hides the keyboard, then scrolls to the last message after 500 ms
                // and marks the list as at bottom. Gaining focus only scrolls, after 100 ms. Both
                // scrolls are posted so they run after this callback returns.
                if (!hasFocus) {
                    InputMethodManager systemService = (InputMethodManager) ChatRoomFragment.this.getActivity()
                            .getSystemService("input_method");
                    if (systemService != null) {
                        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), 2);
                    }
                    view.postDelayed(() -> scrollAndMarkBottom(), 500L);
                } else {
                    view.postDelayed(() -> scrollToLast(), 100L);
                }
            }
        });
        emojiBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).setVisibility(8);
                }
            }
        });
        toolsBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    ChatRoomFragment.getToolsBox(ChatRoomFragment.this).setVisibility(8);
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.microphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("microphone", "ButtonClick", null);
                boolean hasBaseLogged = AppServer.hasBaseLogged();
                int visible = 0;
                // Without a base login, the tap only posts a SessionOptions event and voice mode
                // is left unchanged.
                if (!hasBaseLogged) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                ChatRoomFragment fragment = ChatRoomFragment.this;
                // Switching into voice mode starts recording at once. The voice button and the
                // text field are then swapped so only one is visible.
                ChatRoomFragment.setVoiceMode(fragment, !ChatRoomFragment.isVoiceMode(fragment));
                if (ChatRoomFragment.isVoiceMode(ChatRoomFragment.this)) {
                    ChatRoomFragment.startRecording(ChatRoomFragment.this);
                }
                ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.microphone_img)
                        .setSelected(ChatRoomFragment.isVoiceMode(ChatRoomFragment.this));
                ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.voice_input)
                        .setVisibility(ChatRoomFragment.isVoiceMode(ChatRoomFragment.this) ? 0 : 8);
                ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.text_input)
                        .setVisibility(ChatRoomFragment.isVoiceMode(ChatRoomFragment.this) ? 8 : visible);
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The send and more buttons are mutually exclusive: send shows only while the text
                // is non-empty.
                if (Strings.isNullOrEmpty(editable.toString())) {
                    ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.send).setVisibility(8);
                    ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.more).setVisibility(0);
                } else {
                    ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.send).setVisibility(0);
                    ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.more).setVisibility(8);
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
                String text = ChatRoomFragment.getInputEdit(ChatRoomFragment.this).getText().toString();
                // Empty text is ignored. The field is not cleared here.
                if (!Strings.isNullOrEmpty(text)) {
                    InputMethodManager systemService = (InputMethodManager) ChatRoomFragment.this.getActivity()
                            .getSystemService("input_method");
                    if (systemService != null) {
                        systemService.hideSoftInputFromWindow(view.getWindowToken(), 2);
                    }
                    ChatRoomFragment.sendText(ChatRoomFragment.this, text);
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.sendReport(ChatRoomFragment.this);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.cancle_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.cancelReport(ChatRoomFragment.this);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                // Only "room" and "user" room types open a settings or user page. Any other type
                // does nothing.
                if ("room".equals(ChatRoomFragment.getRoomType(ChatRoomFragment.this))) {
                    EventBus.getDefault().post(new ValueHolder("room_setting", ChatRoomFragment.getRoomType(ChatRoomFragment.this),
                            ChatRoomFragment.getRoomId(ChatRoomFragment.this)));
                } else if ("user".equals(ChatRoomFragment.getRoomType(ChatRoomFragment.this))) {
                    EventBus.getDefault().post(new ValueHolder("user", ChatRoomFragment.getRoomId(ChatRoomFragment.this), "1"));
                }
            }
        });
        ((Button) rootView.findViewById(com.obbevel.jinmiao.R.id.voice_input)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 0: down, 1: up, 2: move
                int action = event.getAction();
                // Down starts recording and plays the start sound only when startRecording
                // succeeds. Move switches between two states depending on whether the finger is in
                // the cancel position. Up plays the stop sound and then makes two further calls.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (ChatRoomFragment.isCancelGesture(ChatRoomFragment.this, view, event)) {
                                AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).willCancelRecord();
                            } else {
                                AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).continueRecord();
                            }
                        }
                    } else {
                        SoundPlayer.unmute();
                        AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).stopRecord();
                        AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).destroyRecord();
                    }
                } else if (ChatRoomFragment.startRecording(ChatRoomFragment.this)) {
                    SoundPlayer.mute();
                    AudioRecordManager.getInstance(ChatRoomFragment.this.getActivity()).startRecord();
                }
                // Returning false leaves the event to the button's own handling.
                return false;
            }
        });
        // The emoji grid has 7 columns and the tools grid has 4.
        emojiList.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        emojisAdapter.getLoadMoreModule().setEnableLoadMore(false);
        emojiList.setAdapter(emojisAdapter);
        toolsList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        toolsList.setAdapter(toolsAdapter);
        // Load-more at the bottom is off and up-fetch is on, so older messages arrive only by
        // pulling at the top, through loadHistory.
        messageAdapter.getLoadMoreModule().setEnableLoadMore(false);
        messageAdapter.getUpFetchModule().setUpFetchEnable(true);
        messageList.setAdapter(messageAdapter);
        // The listener is also kept in messageClickListener, so it can be reused outside this
        // method.
        OnItemClickListener listener = messageClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                View currentFocus = ChatRoomFragment.this.getActivity().getCurrentFocus();
                // Focus is cleared only when it sits in the input, tools box or emoji box. This
                // closes the keyboard or collapses the box before the message action runs.
                if (currentFocus == ChatRoomFragment.getInputEdit(ChatRoomFragment.this)
                        || currentFocus == ChatRoomFragment.getToolsBox(ChatRoomFragment.this)
                        || currentFocus == ChatRoomFragment.getEmojiBox(ChatRoomFragment.this)) {
                    currentFocus.clearFocus();
                }
                ChatsServiceBackend.Message item = (ChatsServiceBackend.Message) adapter.getItem(position);
                // "" + value turns a null action or param into the text "null" in the report.
                ChatRoomFragment.this.report("" + item.action, "onItemClickMessage",
                        ImmutableMap.of("action", "" + item.action, "param0", "" + item.param0, "param1", "" + item.param1));
                ChatRoomFragment.handleMessageAction(ChatRoomFragment.this, item, view, item.action, item.param0, item.param1);
            }
        };
        messageAdapter.setOnItemClickListener(listener);
        messageAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.Message item = (ChatsServiceBackend.Message) adapter.getItem(position);
                ChatRoomFragment.showMessageMenu(ChatRoomFragment.this, view, item);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        toolsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tools box is hidden and the click reported before the login check, so this
                // happens even for a user who is not logged in.
                ChatRoomFragment.getToolsBox(ChatRoomFragment.this).setVisibility(8);
                ChatsServiceBackend.Tool item = (ChatsServiceBackend.Tool) adapter.getItem(position);
                ChatRoomFragment.this.report("" + item.action, "onItemClickTool",
                        ImmutableMap.of("action", "" + item.action, "param0", "" + item.param0, "param1", "" + item.param1));
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                ChatRoomFragment.handleToolAction(ChatRoomFragment.this, item.action, item.param0, item.param1, true);
            }
        });
        emojisAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Unlike tools, emoji clicks check the login before reporting, so a user who is
                // not logged in sends no report.
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions(false));
                    return;
                }
                String item = (String) adapter.getItem(position);
                ChatRoomFragment.this.report("" + item, "onItemClickEmoji", null);
                ChatRoomFragment.sendEmoji(ChatRoomFragment.this, item);
                ChatRoomFragment.getEmojiBox(ChatRoomFragment.this).setVisibility(8);
            }
        });
        messageAdapter.getUpFetchModule().setOnUpFetchListener(new OnUpFetchListener() {
            @Override
            public void onUpFetch() {
                ChatRoomFragment.loadHistory(ChatRoomFragment.this);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.note_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this) == null) {
                    return;
                }
                ChatRoomFragment.this.report("onClick", "requirePermission",
                        ImmutableMap.of("type", "" + ChatRoomFragment.getChatInfo(ChatRoomFragment.this).reqPms));
                // reqPms 1 requests runtime permissions and 2 requests the install permission. Any
                // other value only reports the click.
                if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this).reqPms == 1) {
                    PermissionHelper.requestPermissions(ChatRoomFragment.this.getActivity());
                } else if (ChatRoomFragment.getChatInfo(ChatRoomFragment.this).reqPms == 2) {
                    Application.doRequireInstallPermission();
                }
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.note_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(com.obbevel.jinmiao.R.id.note_box).setVisibility(8);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.float_top).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ChatRoomFragment.onFloatTopClick(ChatRoomFragment.this);
            }
        });
        rootView.findViewById(com.obbevel.jinmiao.R.id.float_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatRoomFragment.this.report("clickCloseBtn", "QttPullAliveAd", null);
                // Until the float ad has been clicked once ("qttadClicked"), the close button acts
                // like a click on the ad. After that it hides the float box and the finger, and
                // resets the float ad time to 0.
                if (!MMKV.defaultMMKV(2, null).getBoolean("qttadClicked", false)) {
                    ChatRoomFragment.onFloatTopClick(ChatRoomFragment.this);
                } else {
                    ChatRoomFragment.setFloatAdTime(ChatRoomFragment.this, 0L);
                    ChatRoomFragment.getFloatBox(ChatRoomFragment.this).setVisibility(8);
                    ChatRoomFragment.getRootView(ChatRoomFragment.this).findViewById(com.obbevel.jinmiao.R.id.ad_finger)
                            .setVisibility(8);
                }
            }
        });
        return rootView;
    }
}

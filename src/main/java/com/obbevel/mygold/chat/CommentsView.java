/*
 * Shows a post as a header row above its comments, with text, emoji and hold-to-talk voice input
 * for replying. setRoomInfo stores the room and message ids and calls loadComments, which fetches
 * pages over Retrofit, keeps them in messages and hands the adapter a list that starts with the
 * postMessage sentinel. Text, emoji, like, unlike and voice replies are all built as a NewComment
 * and posted through sendComment; voice replies are first uploaded as a file. Most results end in
 * a fresh loadComments(false). Scrolling records the last dy and asks the parent to lay out again,
 * and computeContentHeight uses that dy and the current layout to size the header spacer and the
 * list, return this view's target height and show or hide the input box.
 */
package com.obbevel.mygold.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.utils.Reporter;

import app.widget.TipPopup;
import app.net.FileUploader;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.net.UploadBase;
import app.net.VoicePlayDialog;
import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ScreenUtils;
import app.util2.ToastUtils;
import app.util2.EmojiHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.lqr.audio.AudioRecordManager;
import com.lqr.audio.IAudioRecordListener;

public class CommentsView extends FrameLayout {

    private RecyclerView commentsList;
    private FrameLayout headerSpacer;
    private QuickAdapter commentsAdapter;
    /**
     * Sentinel row that stands for the post itself; it is always the first element of the adapter
     * data, and convert and getDefItemViewType find it by identity, not by content.
     */
    private ChatsServiceBackend.Message postMessage;
    private boolean inputFocusScroll = false;
    private String roomType;
    private String roomId;
    private String msgId;
    private FileUploader uploader;
    private View inputBox;
    private RecyclerView emojisList;
    private View emojiBox;
    private EditText textInput;
    private boolean loading;
    private View sendButton;
    /**
     * Post counters and author details from the most recent successful getComments response; the
     * header row binds them, and they keep these defaults until the first response arrives.
     */
    private String comments = "0";
    private String likes = "0";
    private boolean beLiked;
    private String avatar;
    private String name;
    /**
     * Supplies the voiceDlgAd passed to the voice playback dialog when a tapped message has showAd
     * set; it stays null until setRoomInfo is called.
     */
    private ChatsServiceBackend.GetInfoRes infoRes;
    /**
     * Item view of the header row, assigned when the adapter creates a view-type -1 holder;
     * likePost animates it and skips the animation while it is still null.
     */
    private View messageItem;
    /**
     * Lets computeContentHeight run its 150dp first scroll only once, on the first call after data
     * has arrived.
     */
    private boolean initialScroll = true;
    /**
     * Last dy reported by the list's scroll listener; computeContentHeight reads it and resets it
     * to 0, and its sign decides whether the input box is hidden or shown again.
     */
    private int scrollOffset;
    private ChatRoomFragment.EmojisQuickAdapter emojisAdapter;
    private boolean alwaysShowTitle = false;
    /**
     * Until a response has been handled, computeContentHeight returns the full parent height and
     * changes nothing else.
     */
    private boolean hasData = false;
    /**
     * Comments in display order, without the sentinel; the offset of the last element is the
     * cursor for the next load-more request.
     */
    private List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    /**
     * True while the hold-to-talk button replaces the text input.
     */
    private boolean voiceMode = false;
    private LinearLayoutManager layoutManager;
    /**
     * Set once the recorder listener is installed, so later beginVoiceRecording calls return early
     * instead of installing it again.
     */
    private boolean recorderReady = false;

    /**
     * Result handler for voice uploads: it shows any server or upload message, and reloads only on
     * success, so a failed upload leaves the list as it was.
     */
    private void showUploadResult(boolean success, String message, String file) {
        if (!Strings.isNullOrEmpty(message)) {
            ToastUtils.show(getContext(), message);
        }

        if (success) {
            loadComments(false);
        }
    }

    /**
     * Each page is appended in reverse order, so items [a, b, c] are added as c, b, a after
     * whatever messages already holds.
     */
    private void updateMessages(List<ChatsServiceBackend.Message> items) {
        for (int i = 0; i < items.size(); i++) {
            messages.add(items.get(items.size() - i - 1));
        }

        // The adapter list is rebuilt on every update so the sentinel stays at index 0 ahead of
        // all comments.
        List<ChatsServiceBackend.Message> allItems = new LinkedList<>();
        allItems.add(postMessage);
        allItems.addAll(messages);
        commentsAdapter.setNewData(allItems);
    }

    /**
     * Called by every constructor. It inflates the layout and wires the list, the adapter, the
     * spacers and all input listeners, and it must finish before setRoomInfo, because loadComments
     * uses commentsAdapter.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_comments_view, this, true);
        uploader = new FileUploader();

        commentsList = (RecyclerView) findViewById(R.id.comments);
        // Keeps only the most recent dy, then asks the parent to lay out again;
        // computeContentHeight reads that dy to decide whether to hide or show the input box.
        commentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset = dy;
                getParent().requestLayout();
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        commentsList.setLayoutManager(layoutManager);

        // Starting with only the sentinel gives a header row to bind before any network response.
        List<ChatsServiceBackend.Message> initItems = new LinkedList<>();
        initItems.add(postMessage = new ChatsServiceBackend.Message());
        commentsAdapter = new QuickAdapter();
        commentsAdapter.setNewInstance(initItems);
        // Reaching the end of the list calls loadComments(true), which pages from the offset of
        // the last loaded comment.
        commentsAdapter.getLoadMoreModule().setEnableLoadMore(true);
        commentsAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComments(true);
            }
        });
        commentsList.setAdapter(commentsAdapter);

        // The spacer starts as tall as the longer screen side, for example 2340 px on a 1080x2340
        // screen, so the post begins below the visible area until computeContentHeight resizes it.
        headerSpacer = new FrameLayout(getContext());
        int screenHeight = Math.max(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
        headerSpacer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        commentsAdapter.addHeaderView(headerSpacer);

        // Adds 114dp of white space after the last row.
        FrameLayout footerSpacer = new FrameLayout(getContext());
        footerSpacer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 114.0f)));
        footerSpacer.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        commentsAdapter.addFooterView(footerSpacer);
        // A long press copies the text of the row's R.id.text view and shows a tip next to it.
        // Rows without that view are ignored, and returning true consumes the long press in both
        // cases.
        commentsAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                if (textView == null) {
                    return true;
                }

                try {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(textView.getText(), textView.getText());
                    clipboard.setPrimaryClip(clip);
                    TipPopup.show(getContext(), textView, "已复制", 0, 0);
                } catch (Throwable error) {
                    error.printStackTrace();
                }
                return true;
            }
        });
        commentsAdapter.setOnItemClickListener(new OnItemClickListener() {
            // The dismiss reason is ignored; every dismissal uploads the ad records for the host
            // Activity.
            private void onDialogDismiss(int reason) {
                RewardHelper.uploadAdRecords((Activity) getContext());
            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns with no action when the position has no data item.
                ChatsServiceBackend.Message message = (ChatsServiceBackend.Message) adapter.getItemOrNull(position);
                if (message == null) {
                    return;
                }

                // Only messages whose action is "voice" react to a tap; this tests action, while
                // view types test type.
                if ("voice".equals(message.action)) {
                    // The UploadBase event goes out on the EventBus before the dialog opens. The
                    // dialog gets the ad config only when the message asks for it and room info
                    // was set.
                    EventBus.getDefault().post(new UploadBase());
                    VoicePlayDialog.show((AppCompatActivity) getContext(), message, (message.showAd && infoRes != null) ? infoRes.voiceDlgAd : null, reason -> onDialogDismiss(reason), false);
                }
            }
        });

        textInput = (EditText) findViewById(R.id.text_input);

        emojisList = (RecyclerView) findViewById(R.id.emojis);
        emojiBox = (View) findViewById(R.id.emoji_box);
        inputBox = (View) findViewById(R.id.input_box);
        emojisAdapter = new ChatRoomFragment.EmojisQuickAdapter();
        // Emojis are laid out in a grid of seven columns, with paging turned off because the list
        // is complete.
        emojisList.setLayoutManager(new GridLayoutManager(getContext(), 7));
        emojisAdapter.getLoadMoreModule().setEnableLoadMore(false);
        emojisList.setAdapter(emojisAdapter);

        // Toggles the emoji panel; when it opens, it also takes focus, so the focus listener below
        // closes it once focus moves elsewhere.
        findViewById(R.id.emoji_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAnalytics("emoji", "ButtonClick", null);

                if (emojiBox.getVisibility() == View.VISIBLE) {
                    emojiBox.setVisibility(View.GONE);
                } else {
                    emojiBox.setVisibility(View.VISIBLE);
                    emojiBox.requestFocus();
                }
            }
        });

        // Hides the soft keyboard when the text input loses focus.
        textInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        // Losing focus is what closes the emoji panel apart from the button toggle and an emoji
        // tap.
        emojiBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    emojiBox.setVisibility(View.GONE);
                }
            }
        });
        // Entering voice mode only prepares the recorder (save path, permission, listener);
        // recording starts when the voice button is pressed. The selected icon and the two inputs
        // then follow voiceMode.
        findViewById(R.id.microphone).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAnalytics("microphone", "ButtonClick", null);

                voiceMode = !voiceMode;
                if (voiceMode) {
                    beginVoiceRecording();
                }

                findViewById(R.id.microphone_img).setSelected(voiceMode);
                findViewById(R.id.voice_input).setVisibility(voiceMode ? View.VISIBLE : View.GONE);
                findViewById(R.id.text_input).setVisibility(voiceMode ? View.GONE : View.VISIBLE);
            }
        });
        // The send button is shown only while the input has text.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (Strings.isNullOrEmpty(editable.toString())) {
                    findViewById(R.id.send).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.send).setVisibility(View.VISIBLE);
                }
            }
        });

        sendButton = (View) findViewById(R.id.send);
        // Sending needs a base login; without one, onLoginRequired runs and nothing is sent.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAnalytics("send", "ButtonClick", null);

                if (!AppServer.hasBaseLogged()) {
                    onLoginRequired();
                    return;
                }

                // Empty text is ignored. Otherwise the keyboard is hidden and submitComment posts
                // the text.
                String text = textInput.getText().toString();
                if (!Strings.isNullOrEmpty(text)) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    submitComment(text);
                }
            }
        });

        Button voiceInput = (Button) findViewById(R.id.voice_input);
        // Hold-to-talk: press starts a recording, a move while pressed switches between cancel and
        // continue, and release stops it.
        voiceInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // beginVoiceRecording runs again on every press; it is cheap after the
                        // first success. Recording starts only if it returns true, so a press that
                        // triggers the permission request records nothing.
                        if (beginVoiceRecording()) {
                            SoundPlayer.mute();
                            AudioRecordManager.getInstance(getContext()).startRecord();
                        }
                        break;
                    // On release, SoundPlayer is unmuted and the recorder is stopped and
                    // destroyed; a finished recording reaches the listener's onFinish.
                    case MotionEvent.ACTION_UP:
                        SoundPlayer.unmute();
                        AudioRecordManager.getInstance(getContext()).stopRecord();
                        AudioRecordManager.getInstance(getContext()).destroyRecord();
                        break;
                    // Dragging beyond the button bounds, as isOutsideView defines them, marks the
                    // recording for cancel, and moving back resumes it.
                    case MotionEvent.ACTION_MOVE:
                        if (isOutsideView(view, motionEvent)) {
                            AudioRecordManager.getInstance(getContext()).willCancelRecord();
                        } else {
                            AudioRecordManager.getInstance(getContext()).continueRecord();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves each event to the button's own touch handling as well.
                return false;
            }
        });

        // Tapping an emoji sends it at once as a standalone text comment instead of inserting it
        // into the input, then closes the panel. It needs a base login like the send button.
        emojisAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                {
                    if (!AppServer.hasBaseLogged()) {
                        onLoginRequired();
                        return;
                    }

                    String text = (String) adapter.getItem(position);
                    reportAnalytics(text + "", "onItemClickEmoji", null);
                    postTextComment(text);
                    emojiBox.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns true only when the recorder is configured, the audio permission is granted and the
     * listener is installed.
     */
    private boolean beginVoiceRecording() {
        try {
            // Caps the recording length and saves clips in a MYCHAT_AUDIO folder under the app's
            // external files directory, creating it if missing. Any exception here shows a toast
            // and returns false.
            AudioRecordManager.getInstance(getContext()).setMaxVoiceDuration(120);
            File fileDir = new File(getContext().getExternalFilesDir(null), "MYCHAT_AUDIO");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            AudioRecordManager.getInstance(getContext()).setAudioSavePath(fileDir.getAbsolutePath());
        } catch (Exception error) {
            ToastUtils.show(getContext(), "启动录音失败");
            return false;
        }

        // On API 23 and above, a missing RECORD_AUDIO permission is requested and false is
        // returned, so the user must press again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                return false;
            }
        }

        // The flag is set before the listener is installed, and every later call returns true from
        // here.
        if (recorderReady) {
            return true;
        }
        recorderReady = true;

        // The listener owns a full-screen popup and the three views inside it. They are non-null
        // only between initTipView and destroyTipView, which is why every callback checks them
        // first.
        AudioRecordManager.getInstance(getContext()).setAudioRecordListener(new IAudioRecordListener() {
            PopupWindow popup;
            ImageView stateImage;
            TextView stateText;
            TextView timerView;

            @Override
            public void initTipView() {
                // A PopupWindow needs a live window, so nothing is shown while this view is
                // detached or its Activity is finishing or destroyed.
                if (!isAttachedToWindow()) {
                    return;
                }

                if (!(((Activity) getContext()).isFinishing() || ((Activity) getContext()).isDestroyed())) {
                    View popupView = View.inflate(getContext(), R.layout.popup_audio_wi_vo, null);

                    stateImage = (ImageView) popupView.findViewById(R.id.rc_audio_state_image);
                    stateText = (TextView) popupView.findViewById(R.id.rc_audio_state_text);
                    timerView = (TextView) popupView.findViewById(R.id.rc_audio_timer);
                    // The popup fills the screen and is centred on this view; setTouchable(false)
                    // stops it from handling touches itself.
                    popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    popup.showAtLocation(CommentsView.this, Gravity.CENTER, 0, 0);
                    popup.setFocusable(true);
                    popup.setOutsideTouchable(false);
                    popup.setTouchable(false);
                }
            }

            @Override
            public void onStartRecord() {
                reportAnalytics("onStartRecord", "AudioRecord", null);
            }

            // Logs the clip's uri and duration, then hands the clip to sendVoiceComment.
            @Override
            public void onFinish(Uri uri, int duration) {
                reportAnalytics("onFinish", "AudioRecord", ImmutableMap.of("uri", uri.toString(), "duration", duration + ""));
                sendVoiceComment(uri, duration);
            }

            @Override
            public void onAudioDBChanged(int value) {
                if (stateImage == null) {
                    return;
                }

                // The level is split into steps of five, one image per step: 0 to 4 show the first
                // image, 12 gives case 2 and the third image, and 35 or more falls to the default
                // eighth image.
                switch (value / 5) {
                    case 0: {
                        stateImage.setImageResource(R.mipmap.ic_volume_1);
                        break;
                    }

                    case 1: {
                        stateImage.setImageResource(R.mipmap.ic_volume_2);
                        break;
                    }

                    case 2: {
                        stateImage.setImageResource(R.mipmap.ic_volume_3);
                        break;
                    }

                    case 3: {
                        stateImage.setImageResource(R.mipmap.ic_volume_4);
                        break;
                    }

                    case 4: {
                        stateImage.setImageResource(R.mipmap.ic_volume_5);
                        break;
                    }

                    case 5: {
                        stateImage.setImageResource(R.mipmap.ic_volume_6);
                        break;
                    }

                    case 6: {
                        stateImage.setImageResource(R.mipmap.ic_volume_7);
                        break;
                    }

                    default: {
                        stateImage.setImageResource(R.mipmap.ic_volume_8);
                        break;
                    }
                }
            }

            // Used for the countdown: the volume image is hidden, and the remaining time is shown
            // in the timer view.
            @Override
            public void setTimeoutTipView(int time) {
                if (popup != null) {
                    stateImage.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("手指上滑，取消发送");
                    stateText.setBackgroundResource(R.drawable.bg_voice_popup);
                    timerView.setText(String.format("%s", time));
                    timerView.setVisibility(View.VISIBLE);
                }
            }

            // Cancel state: hides the timer and shows the cancel image and text over the cancel
            // background.
            @Override
            public void setCancelTipView() {
                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }

                if (stateImage != null) {
                    stateImage.setVisibility(View.VISIBLE);
                    stateImage.setImageResource(R.mipmap.ic_volume_cancel);
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("松开手指，取消发送");
                    stateText.setBackgroundResource(R.drawable.corner_voice_style);
                }
            }

            // Normal recording state: the first volume image with its prompt, and no timer.
            @Override
            public void setRecordingTipView() {
                if (stateImage != null) {
                    stateImage.setVisibility(View.VISIBLE);
                    stateImage.setImageResource(R.mipmap.ic_volume_1);
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText("手指上滑，取消发送");
                    stateText.setBackgroundResource(R.drawable.bg_voice_popup);
                }

                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void setAudioShortTipView() {
                if (stateImage != null) {
                    stateImage.setImageResource(R.mipmap.ic_volume_wraning);
                    stateText.setText("录音时间太短");
                }
            }

            @Override
            public void onVolumeTooLow() {
                if (stateImage != null) {
                    stateImage.setImageResource(R.mipmap.ic_volume_wraning);
                    stateText.setText("声音太轻了");
                }
            }

            // Releases the popup and all view references, so later volume or state callbacks do
            // nothing until initTipView creates a new popup.
            @Override
            public void destroyTipView() {
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                    stateImage = null;
                    stateText = null;
                    timerView = null;
                }
            }
        });

        return true;
    }

    /**
     * Screen coordinates are used so the result does not depend on the parent layouts.
     */
    private boolean isOutsideView(View v, MotionEvent event) {
        int[] leftTop = {0, 0};
        v.getLocationOnScreen(leftTop);
        // Left or right of the button, or more than 40 px above its top, counts as outside;
        // anything below it counts as inside. For example, with the top at 1800, a raw Y of 1750
        // is below 1760 and counts as outside.
        if (event.getRawX() < leftTop[0] || event.getRawX() > leftTop[0] + v.getWidth() ||
                event.getRawY() < (leftTop[1] - 40)) {
            return true;
        }
        return false;
    }

    public CommentsView(@NonNull Context context) {
        super(context);

        initView();
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Replaces the room, message and info, then starts a fresh first-page load.
     */
    public void setRoomInfo(String roomType, String roomId, String msgId, ChatsServiceBackend.GetInfoRes infoRes) {
        this.roomType = roomType;
        this.roomId = roomId;
        this.msgId = msgId;
        this.infoRes = infoRes;
        loadComments(false);
    }

    /**
     * Fetches one page of comments. Passing false reloads from the start, and passing true
     * continues after the last loaded comment.
     */
    public void loadComments(boolean loadMore) {
        if (Strings.isNullOrEmpty(roomType) || Strings.isNullOrEmpty(roomId)) {
            return;
        }

        // Only one request runs at a time; a call made while one is in flight is dropped,
        // including a reload after posting.
        if (loading) {
            return;
        }

        loading = true;
        // The offset is -1 for a fresh load, or the last stored comment's offset for load-more.
        // The request is made with a count argument of -10.
        int offset = -1;
        if (loadMore && !messages.isEmpty()) {
            offset = messages.get(messages.size() - 1).offset;
        }
        ChatsServiceBackend service = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        // The host context is cast to Activity, so this view must be placed inside an Activity.
        service.getComments(roomType, roomId, msgId, offset, -10).enqueue(new ApiCallback<ChatsServiceBackend.GetCommentsRes>((Activity) getContext()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetCommentsRes> call, Throwable throwable) {
                loading = false;
                commentsAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetCommentsRes> call, Response<ChatsServiceBackend.GetCommentsRes> response) {
                // The flag is cleared first on every response path, so a failed page does not
                // block the next call.
                loading = false;

                if (response.isSuccessful() && response.body() != null) {
                    // Header fields are refreshed and the adapter is notified on each successful
                    // response, so counters update even when no items come back.
                    avatar = response.body().avatar;
                    name = response.body().name;
                    comments = response.body().comments;
                    likes = response.body().likes;
                    beLiked = response.body().beLiked;
                    List<ChatsServiceBackend.Message> items = response.body().items;
                    commentsAdapter.notifyDataSetChanged();

                    // A fresh load clears messages before appending, while load-more appends to
                    // them. hasData becomes true either way.
                    if (items != null && !items.isEmpty()) {
                        if (!loadMore) {
                            messages.clear();
                        }
                        updateMessages(response.body().items);
                        hasData = true;

                        if (loadMore) {
                            commentsAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // An empty page on a fresh load leaves only the sentinel; on load-more it
                        // ends paging through loadMoreEnd(true).
                        if (!loadMore) {
                            messages.clear();
                        }
                        hasData = true;

                        if (loadMore) {
                            commentsAdapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                    }
                    // Asks the parent to lay out again 500 ms later, so the next measure pass sees
                    // the updated rows.
                    postDelayed(() -> requestParentLayout(), 500);
                } else {
                    commentsAdapter.getLoadMoreModule().loadMoreFail();
                }
            }

            private void requestParentLayout() {
                getParent().requestLayout();
            }
        });
    }

    /**
     * Like only, with no undo: it marks the post liked right away, swaps the outline star for the
     * Lottie animation if the header row exists, then sends the like.
     */
    public void likePost() {
        if (!beLiked) {
            beLiked = true;
            if (messageItem != null) {
                messageItem.findViewById(R.id.starImage1).setVisibility(View.INVISIBLE);
                LottieAnimationView lottie = messageItem.findViewById(R.id.starLottie);
                lottie.setVisibility(View.VISIBLE);
                lottie.playAnimation();
            }
            sendLike(msgId);
        }
    }

    /**
     * A like is posted as a NewComment of type "like" with empty text, aimed at withMsgId, which
     * is the post id or a comment's offset. The list reloads whatever the result.
     */
    public void sendLike(String withMsgId) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = withMsgId;
        newComment.text = "";
        newComment.type = "like";

        sendComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getContext(), message);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Same request shape as sendLike, with type "unlike".
     */
    private void sendUnlike(String withMsgId) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = withMsgId;
        newComment.text = "";
        newComment.type = "unlike";

        sendComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getContext(), message);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Binds the sentinel as the post header and every other Message as a comment row, with paging
     * supplied through LoadMoreModule.
     */
    final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> implements LoadMoreModule {

        /**
         * Layout id 0 is passed because onCreateDefViewHolder picks the layout for each view type.
         */
        QuickAdapter() {
            super(0);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        /**
         * Header and comment rows share the heart views (starImage1, starImage2, starLottie) but
         * take their state from different fields.
         */
        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            if (item == postMessage) {
                ImageView iconView = (ImageView) holder.getViewOrNull(R.id.head_icon);
                if (iconView != null) {
                    iconView.setImageDrawable(null);
                    // The image is cleared before loading, so a recycled view never shows a stale
                    // avatar, including when the avatar is empty.
                    if (!Strings.isNullOrEmpty(avatar)) {
                        NetworkConfig.getPicasso().load(avatar).into(iconView);
                    }
                }

                holder.setText(R.id.hearts, Strings.nullToEmpty(likes));
                holder.setText(R.id.messages, Strings.nullToEmpty(comments));
                holder.setText(R.id.author, Strings.nullToEmpty(name));
                // starImage2 shows the liked state and starImage1 the unliked one; the Lottie view
                // stays hidden until a tap plays it.
                if (beLiked) {
                    holder.setVisible(R.id.starImage1, false);
                    holder.setVisible(R.id.starImage2, true);
                } else {
                    holder.setVisible(R.id.starImage1, true);
                    holder.setVisible(R.id.starImage2, false);
                }
                holder.setVisible(R.id.starLottie, false);

                // Tapping the post's message box opens the input, focuses it and forces the soft
                // keyboard up.
                holder.getViewOrNull(R.id.message_box).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputBox.setVisibility(View.VISIBLE);
                        textInput.requestFocus();

                        // Scrolls so the spacer bottom sits 150dp above this view's bottom. For
                        // example, with a height of 2000 and 150dp equal to 450 px, a spacer
                        // bottom of 1700 scrolls the list by 150.
                        if (headerSpacer.isAttachedToWindow() && headerSpacer.getBottom() > getHeight() - ScreenUtils.dp2px(getContext(), 150.0f)) {
                            commentsList.scrollBy(0, headerSpacer.getBottom() - (getHeight() - ScreenUtils.dp2px(getContext(), 150.0f)));
                        }

                        // 弹出键盘
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                        }
                    }
                });

                // Toggles the post like optimistically: the views change first, then a like or
                // unlike request goes out, and the reload after it rebinds from the server counts.
                holder.getViewOrNull(R.id.hearts_box).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!beLiked) {
                            beLiked = true;
                            holder.setVisible(R.id.starImage1, false);
                            LottieAnimationView lottie = (LottieAnimationView) holder.getViewOrNull(R.id.starLottie);
                            lottie.setVisibility(View.VISIBLE);
                            lottie.playAnimation();
                            sendLike(msgId);
                        } else {
                            holder.setVisible(R.id.starImage1, true);
                            holder.setVisible(R.id.starImage2, false);
                            holder.setVisible(R.id.starLottie, false);
                            sendUnlike(msgId);
                            beLiked = false;
                        }
                    }
                });
            } else {
                holder.setText(R.id.hearts, Strings.nullToEmpty(item.likes));
                if (item.beLiked) {
                    holder.setVisible(R.id.starImage1, false);
                    holder.setVisible(R.id.starImage2, true);
                } else {
                    holder.setVisible(R.id.starImage1, true);
                    holder.setVisible(R.id.starImage2, false);
                }
                holder.setVisible(R.id.starLottie, false);

                // Comment rows are liked by offset, sent as a string, as their message id.
                holder.getViewOrNull(R.id.likebox).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!item.beLiked) {
                            item.beLiked = true;
                            holder.setVisible(R.id.starImage1, false);
                            LottieAnimationView lottie = (LottieAnimationView) holder.getViewOrNull(R.id.starLottie);
                            lottie.setVisibility(View.VISIBLE);
                            lottie.playAnimation();
                            sendLike("" + item.offset);
                        } else {
                            holder.setVisible(R.id.starImage1, true);
                            holder.setVisible(R.id.starImage2, false);
                            holder.setVisible(R.id.starLottie, false);
                            sendUnlike("" + item.offset);
                            beLiked = false;
                        }
                    }
                });

                // Same clearing as the header avatar, for the same reason.
                ImageView imageView = (ImageView) holder.getViewOrNull(R.id.image);
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                    if (!Strings.isNullOrEmpty(item.avatar)) {
                        NetworkConfig.getPicasso().load(item.avatar).into(imageView);
                    }
                }

                TextView nameView = (TextView) holder.getViewOrNull(R.id.name);
                if (nameView != null) {
                    nameView.setText(EmojiHelper.format(Strings.nullToEmpty(item.name), nameView));
                }

                // Only text and voice rows get their message text bound.
                if ("text".equals(item.type) || "voice".equals(item.type)) {
                    bindTextMessage(holder, item);
                }
            }
        }

        /**
         * Runs the text through EmojiHelper, so emoji codes are formatted inside this TextView.
         */
        private void bindTextMessage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            TextView msgView = (TextView) holder.getViewOrNull(R.id.text);
            msgView.setText(EmojiHelper.format(item.text, msgView));
        }

        /**
         * Maps the sentinel to -1, text to 1 and voice to 2; other types use the base adapter's
         * default.
         */
        @Override
        public int getDefItemViewType(int i) {
            ChatsServiceBackend.Content item = getData().get(i);
            if (item == postMessage) {
                return -1;
            }

            if ("text".equals(item.type)) {
                return 1;
            }
            if ("voice".equals(item.type)) {
                return 2;
            }

            return super.getDefItemViewType(i);
        }

        /**
         * -1 gets the header layout and 2 gets the voice layout; every other type, including 1,
         * gets the normal comment layout.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder;
            if (viewType == -1) {
                holder = createBaseViewHolder(parent, R.layout.chat_comments_header);
                // Kept for likePost, and replaced whenever a new header holder is created.
                messageItem = holder.itemView;
            } else if (viewType == 2) {
                holder = createBaseViewHolder(parent, R.layout.list_item_comment_message_voice);
            } else {
                holder = createBaseViewHolder(parent, R.layout.list_item_comment_message_normal);
            }

            return holder;
        }
    }

    /**
     * Every event is reported under the source name "CommentsView", with empty and zero fields
     * apart from ext, action and values.
     */
    private void reportAnalytics(String ext, String action, Map<String, String> values) {
        Reporter.report("CommentsView", "", 0L, 0L, ext, action, values);
    }

    private void onLoginRequired() {
    }

    /**
     * Returns this view's target height for the given parent size, and as side effects resizes the
     * header spacer and the list and shows or hides the input box.
     */
    public int computeContentHeight(int parentWidth, int parentHeight) {
        if (!hasData) {
            return parentHeight;
        }

        // The dy is taken and reset, so each scroll event is used by only one call.
        int deltaY = scrollOffset;
        scrollOffset = 0;

        // Space reserved for a 60dp title when alwaysShowTitle is set.
        int extraSpaceIfHasTitle = 0;
        if (alwaysShowTitle) {
            extraSpaceIfHasTitle = ScreenUtils.dp2px(getContext(), 60.0f);
        }

        int availableHeight = parentHeight - extraSpaceIfHasTitle;
        // postHeight adds the bottom of R.id.bottom to the input box's top. It limits the spacer
        // only while the input box is visible and attached, and only when it is positive and
        // smaller than the available height.
        int postHeight = findViewById(R.id.bottom).getBottom() + inputBox.getTop();
        if (inputBox.getVisibility() == View.VISIBLE && inputBox.isAttachedToWindow() &&
                postHeight > 0 && availableHeight > postHeight) {
            availableHeight = postHeight;
        }

        int beforeChangeHeight = headerSpacer.getLayoutParams().height;
        if (headerSpacer.getLayoutParams().height != availableHeight) {
            headerSpacer.getLayoutParams().height = availableHeight;
            headerSpacer.requestLayout();
        } else {
            availableHeight = beforeChangeHeight;
        }
        // The list is made visible on the first call that has data.
        if (commentsList.getVisibility() != View.VISIBLE) {
            commentsList.setVisibility(View.VISIBLE);
        }

        // One-time first scroll of 150dp minus the title space; at a density of 3 with the title
        // on, that is 450 - 180 = 270 px.
        if (initialScroll) {
            initialScroll = false;
            int initialOffset = ScreenUtils.dp2px(getContext(), 150.0f) - extraSpaceIfHasTitle;
            commentsList.scrollBy(0, initialOffset);
        }

        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);

        // The list is as tall as postHeight while the input box shows, and as tall as the parent
        // otherwise; it is only re-laid out when that changes.
        if (inputBox.getVisibility() == View.VISIBLE) {
            if (commentsList.getLayoutParams().height != postHeight) {
                commentsList.getLayoutParams().height = postHeight;
                commentsList.requestLayout();
            }
        } else {
            if (commentsList.getLayoutParams().height != parentHeight) {
                commentsList.getLayoutParams().height = parentHeight;
                commentsList.requestLayout();
            }
        }

        // 最小距离300dp
        int targetHeight = 0;
        // Once the spacer has been recycled off screen, the result is the parent height minus the
        // available height. For example, 2000 - 2000 gives 0, which the 300dp floor then raises.
        if (!headerSpacer.isAttachedToWindow()) {
            targetHeight = parentHeight - availableHeight;
        } else {
            // While attached, the spacer's window Y plus the available height gives where the post
            // header starts. For example, -1200 + 1800 = 600, raised to 900 at a density of 3.
            int[] position = new int[]{0, 0};
            headerSpacer.getLocationInWindow(position);
            targetHeight = position[1] + availableHeight + 0;
        }

        int minHeight = ScreenUtils.dp2px(getContext(), 300.0f);
        if (targetHeight < minHeight) {
            targetHeight = minHeight;
        }

        int titleHeight = ScreenUtils.dp2px(getContext(), 60.0f);
        int innerInputBox = inputBox.getTop();
        // The input box follows scroll direction when the last item is not visible and the adapter
        // has more than four items, or when the target height plus the 60dp title reaches the
        // input box top. In every other case it is shown.
        if ((layoutManager.findLastVisibleItemPosition() != layoutManager.getItemCount() - 1 && commentsAdapter.getItemCount() > 4) ||
                targetHeight + titleHeight >= innerInputBox) {
            // A negative dy while the content reaches the box hides it.
            if (inputBox.getVisibility() == View.VISIBLE) {
                if (deltaY < 0 && targetHeight + titleHeight >= inputBox.getTop()) {
                    inputBox.setVisibility(View.GONE);
                }
            } else {
                // A positive dy shows it again, provided more than 150dp remains below the target
                // height or inputFocusScroll is set.
                if ((deltaY > 0 && parentHeight - targetHeight > ScreenUtils.dp2px(getContext(), 150.0f)) ||
                        (inputFocusScroll && deltaY > 0)) {
                    inputBox.setVisibility(View.VISIBLE);
                }
            }
        } else {
            inputBox.setVisibility(View.VISIBLE);
        }

        return targetHeight;
    }

    /**
     * Used for emoji taps; unlike submitComment, it neither disables nor clears the text input.
     */
    private void postTextComment(String text) {
        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.text = text;
        newComment.type = "text";
        newComment.withMsgId = msgId;

        sendComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String url) {
                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getContext(), message);
                }

                loadComments(false);
            }
        });
    }

    /**
     * Posts one NewComment and reports through callback, which may be null. A network failure
     * calls back with an empty message and then shows the generic toast itself, so only one toast
     * appears.
     */
    private void sendComment(ChatsServiceBackend.NewComment newComment, FileUploader.UploadCallback callback) {
        ChatsServiceBackend service = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        service.postComments(newComment).enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>((Activity) getContext()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable throwable) {
                if (callback != null) {
                    callback.onResult(false, "", "");
                }
                ToastUtils.show(getContext(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                // An HTTP success with a body counts as success only when error is 0, and the
                // server's message is passed on. A non-success code or an empty body is reported
                // as a failure with the generic message.
                if (response.isSuccessful() && response.body() != null) {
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

    /**
     * The file is uploaded first, and its returned value is stored in newComment.file before the
     * comment is posted. A failed upload goes straight to callback without posting.
     */
    private void uploadFileComment(ChatsServiceBackend.NewComment newComment, String path, String mimeType, FileUploader.UploadCallback callback) {
        uploader.uploadFileAsync((Activity) getContext(), path, mimeType, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String file) {
                if (success) {
                    newComment.file = file;
                    sendComment(newComment, callback);
                } else if (callback != null) {
                    callback.onResult(success, message, file);
                }
            }
        });
    }

    /**
     * The send button and input are disabled while the request runs, so the same text cannot be
     * sent twice.
     */
    private void submitComment(String text) {
        sendButton.setEnabled(false);
        textInput.setEnabled(false);

        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.withMsgId = msgId;
        newComment.text = text;
        newComment.type = "text";
        sendComment(newComment, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean success, String message, String url) {
                if (!Strings.isNullOrEmpty(message)) {
                    ToastUtils.show(getContext(), message);
                }

                // Re-enables the inputs and clears the text whether or not the post succeeded,
                // then reloads the list.
                sendButton.setEnabled(true);
                textInput.getText().clear();
                textInput.setEnabled(true);
                loadComments(false);
            }
        });
    }

    private void sendVoiceComment(Uri uri, int duration) {
        // A missing clip file shows a toast, is reported, and stops the send.
        if (!new File(uri.getPath()).exists()) {
            ToastUtils.show(getContext(), "语音录制失败");
            reportAnalytics("fileNotExit", "AudioRecord", null);
            return;
        }

        ChatsServiceBackend.NewComment newComment = new ChatsServiceBackend.NewComment();
        newComment.type = "voice";
        newComment.roomId = roomId;
        newComment.roomType = roomType;
        newComment.duration = duration;
        newComment.withMsgId = msgId;
        // Voice clips are uploaded as audio/amr together with their recorded duration, and the
        // result goes to showUploadResult.
        uploadFileComment(newComment, uri.getPath(), "audio/amr", (success, message, file) -> showUploadResult(success, message, file));
    }

    /**
     * Takes effect at the next computeContentHeight, which then reserves 60dp for a title.
     */
    public void setAlwaysShowTitle(boolean value) {
        alwaysShowTitle = value;
    }

    /**
     * The header spacer fills the space above the post, so this listener receives taps on that
     * empty area; passing null clears it.
     */
    public void setOnBackgroundClickListener(@Nullable OnClickListener listener) {
        headerSpacer.setOnClickListener(listener);
    }
}

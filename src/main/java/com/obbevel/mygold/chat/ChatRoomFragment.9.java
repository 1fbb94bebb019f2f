package com.obbevel.mygold.chat;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.dp.IDPElement;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.ad.NativeFeedAdLoader;
import app.net.FileUploader;
import app.util2.CachedAd;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import java.util.LinkedList;
import java.util.List;
import com.orhanobut.logger.Logger;

/**
 * Chat room screen. One multi-type adapter binds messages, feed ads and Dp elements, and separate
 * adapters fill the tools and emoji panels.
 */
public class ChatRoomFragment extends BaseFragment implements NativeFeedAdLoader.LoaderListener, Refreshable {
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
    public static boolean initialized;
    public Handler mainHandler;
    public List<ChatsServiceBackend.Message> messages = new LinkedList<>();
    public ToolsQuickAdapter toolsAdapter;
    public EmojisQuickAdapter emojisAdapter;
    public QuickAdapter messageAdapter;

    public NativeFeedAdLoader newerLoader;
    public FileUploader adHelper;

    public String roomType;
    public String roomId;
    public long chatId;
    public boolean isOnline;
    public OnItemClickListener itemClickListener;

    public View headerView;
    public View footerView;
    public View emptyView;
    public View loadingView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView tipsView;
    public TextView countView;
    public LottieAnimationView lottieView;


    /**
     * Message list adapter. Each message's type string picks a view type and layout. Ad rows keep
     * their bound ad in the item view's tag, and that tag is checked on bind, attach and detach.
     */
    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Message, BaseViewHolder> implements LoadMoreModule, UpFetchModule {

        public void convertImage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);
            if (contentImage != null) {
                // The old drawable is cleared first, so a recycled view shows nothing while
                // loading or when the message has no file.
                contentImage.setImageDrawable(null);
                // The size is computed only when both dimensions are known. Otherwise the view
                // uses WRAP_CONTENT (-2) with adjustViewBounds, so the loaded image sets the size.
                if (item.width != 0 && item.height != 0) {
                    Size size = measureItemSize(ChatRoomFragment.this, item.width, item.height, 84, 84, 267, 180, true);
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

                if (!Strings.isNullOrEmpty(item.file))
                    Glide.with(contentImage.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            }
        }

        public void convertHelpFinger(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, item.text);
            holder.setText(R.id.desc, item.desc);
            LottieAnimationView finger = holder.getViewOrNull(R.id.help_finger);
            if (finger != null) {
                MMKV globalKV = MMKV.defaultMMKV(2, null);
                // The finger shows only while the global "redpackFingerShow" flag is false and the
                // chat info exists with finger0 set. In every other case it is hidden.
                if (!globalKV.getBoolean("redpackFingerShow", false) && getChatInfo(ChatRoomFragment.this) != null && getChatInfo(ChatRoomFragment.this).finger0) {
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

        public void convertReadState(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, item.text);
            holder.setText(R.id.desc, item.desc);
            View contentImage = holder.getViewOrNull(R.id.unread_flag);
            // Both branches set the alpha on both views and the flag's visibility, so a recycled
            // row never keeps the previous message's read state. A status above 0 dims the bubble
            // to 30% and hides the unread flag.
            if (getReadStatus(item) > 0) {
                holder.getViewOrNull(R.id.msg_triangle).setAlpha(0.3f);
                holder.getViewOrNull(R.id.content_box).setAlpha(0.3f);
                contentImage.setVisibility(View.GONE);
            } else {
                holder.getViewOrNull(R.id.msg_triangle).setAlpha(1f);
                holder.getViewOrNull(R.id.content_box).setAlpha(1f);
                contentImage.setVisibility(View.VISIBLE);
            }

        }

        public void convertAd(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            // The tag is cleared and the container emptied before binding. A recycled row then
            // carries no ad or view from the message it showed before.
            holder.itemView.setTag(null);
            // 广告容器
            FrameLayout adContainer = holder.getViewOrNull(R.id.ad_container);
            adContainer.removeAllViews();
            bindFeedAd(ChatRoomFragment.this, holder, item);
        }

        /**
         * Rebinds a Dp ad row. The row's tag is a DpAdItem linking it to the element it holds. If
         * that element is still there and was bound for this same message offset, the row is left
         * as is. Otherwise the old element is taken out of the shared list and destroyed before a
         * new one is placed.
         */
        public void convertElement(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            Object tag = holder.itemView.getTag();
            if (tag instanceof DpAdItem) {
                DpAdItem dpAdItem = (DpAdItem) tag;
                if (dpAdItem.element != null && item.offset == dpAdItem.position) {
                    return;
                }
                for (IDPElement element : (LinkedList<IDPElement>) getAdElements(ChatRoomFragment.this)) {
                    if (element == dpAdItem.element) {
                        getAdElements(ChatRoomFragment.this).remove(dpAdItem.element);
                        break;
                    }
                }
                dpAdItem.element.destroy();
                holder.itemView.setTag(null);
            }
            // The helper's element is read and then cleared at once, so one element is never given
            // to two rows.
            IDPElement element = getBannerHelper(ChatRoomFragment.this).getElement();
            getBannerHelper(ChatRoomFragment.this).clearElement();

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

                // The element is pushed into the shared list and recorded in the tag with its
                // offset. A later rebind of this holder can then find it, remove it and destroy
                // it.
                getAdElements(ChatRoomFragment.this).push(element);
                holder.itemView.setTag(new DpAdItem(element, item.offset));
                adContainer.addView(element.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public void convertLargeImage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);
            if (contentImage != null) {
                contentImage.setImageDrawable(null);
                if (item.width != 0 && item.height != 0) {
                    // Same sizing as convertImage, but with different bound arguments and the
                    // final flag false.
                    Size size = measureItemSize(ChatRoomFragment.this, item.width, item.height, 84, 150, 267, 313, false);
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

        public void convertImageContent(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            holder.setText(R.id.text, Html.fromHtml(item.text));
            holder.setText(R.id.desc, Html.fromHtml(item.desc));
            ImageView contentImage = holder.getViewOrNull(R.id.content_image);

            if (!Strings.isNullOrEmpty(item.file))
                Glide.with(contentImage.getContext()).load(item.file).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(contentImage);
            else
                contentImage.setImageDrawable(null);
        }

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
                // A video whose value is "useTTVideo" gets its own view type and layout.
                if (TextUtils.equals(item.value, "useTTVideo")) {
                    return TYPE_MESSAGE_TTVIDEO;
                }
                return TYPE_MESSAGE_VIDEO;
            } else if (TextUtils.equals(item.type, "redpacket")) {
                // A red packet's view type depends on its read state. Once it is read, the row
                // switches to the opened layout.
                if (!isMessageRead(item)) {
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
                // Unknown message types fall back to the default type, which onCreateDefViewHolder
                // maps to the normal text layout.
                return super.getDefItemViewType(position);
            }
        }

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

        public final void convertVoiceText(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            if (TextUtils.equals(item.action, "voice")) {
                holder.setVisible(R.id.voice_playing, true);
            } else {
                holder.setVisible(R.id.voice_playing, false);
            }
            TextView text = holder.getViewOrNull(R.id.text);
            text.setText(buildSpannable(ChatRoomFragment.this, item.text, text));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setLongClickable(false);
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bindMessageView(ChatRoomFragment.this, holder.itemView, item);
                    return true;
                }
            });
            View contentBox = holder.getViewOrNull(R.id.content_box);
            ImageView imageView = holder.getViewOrNull(R.id.msg_triangle);

            // The triangle tint and the bubble background are chosen together, so own and other
            // messages each stay one consistent colour. The triangle may be absent from the
            // layout, so it is null-checked.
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

        public final void convertTextMessage(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            TextView textView = holder.getViewOrNull(R.id.text);
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bindMessageView(ChatRoomFragment.this, holder.itemView, item);
                    return true;
                }
            });
            textView.setText(buildSpannable(ChatRoomFragment.this, item.text, textView));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void convertBubble(BaseViewHolder holder, ChatsServiceBackend.Message item) {
            TextView desc = holder.getViewOrNull(R.id.text);
            holder.getViewOrNull(R.id.convert).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bindMessageView(ChatRoomFragment.this, holder.itemView, item);
                    return true;
                }
            });
            holder.getViewOrNull(R.id.convert).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer maps to an adapter slot, so the click
                    // is dropped.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Adapter positions count header views, so the header count is taken off to
                    // get a data index. For example, with one header, adapter position 5 becomes
                    // item 4.
                    position = position - getMessageAdapter(ChatRoomFragment.this).getHeaderLayoutCount();
                    itemClickListener.onItemClick(QuickAdapter.this, holder.itemView, position);
                }
            });
            // With no text, the bubble shows the duration followed by " 秒".
            if (Strings.isNullOrEmpty(item.text)) {
                holder.setText(R.id.text, item.duration + " 秒");
            } else {
                desc.setText(buildSpannable(ChatRoomFragment.this, item.text, desc));
                desc.setMovementMethod(LinkMovementMethod.getInstance());
            }

            View contentBox = holder.getViewOrNull(R.id.content_box);
            View p = holder.getViewOrNull(R.id.unread_flag);
            // The unread flag is never shown on the user's own messages. For others, it shows
            // until the message is read.
            if (item.self || isMessageRead(item)) {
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
         * Reports an ad as shown each time its row is attached. If the CachedAd in the tag was
         * bound for the current item's offset, it is reported as it is. If not, any mismatched ad
         * is logged, the tag is cleared, and a fresh ad is bound and reported. A null item (no
         * data at that position) does nothing.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
            if (holder.getItemViewType() == TYPE_AD) {
                Object tag = holder.itemView.getTag();
                ChatsServiceBackend.Message item = getMessageAdapter(ChatRoomFragment.this).getItemOrNull(holder.getPosition());
                if (item != null && tag instanceof CachedAd && ((CachedAd) tag).offset == item.offset) {
                    onFeedAdShown(ChatRoomFragment.this, (CachedAd) tag);
                } else if (item != null) {
                    if (tag instanceof CachedAd) {
                        Logger.d("feedAdEvent conflict");
                    }
                    holder.itemView.setTag(null);
                    CachedAd ad = bindFeedAd(ChatRoomFragment.this, holder, item);
                    if (ad != null) {
                        onFeedAdShown(ChatRoomFragment.this, ad);
                    }
                }
            }
            // The superclass call runs only after the ad handling, for every view type.
            super.onViewAttachedToWindow(holder);
        }

        /**
         * The tag is read before the superclass call. A CachedAd bound to the row is then handed
         * to onAdReady once the row leaves the window.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
            Object tag = holder.itemView.getTag();
            super.onViewDetachedFromWindow(holder);
            if (tag instanceof CachedAd) {
                onAdReady(ChatRoomFragment.this, (CachedAd) tag);
            }
        }
    }

    /**
     * Tool panel items. The image is cleared before loading so a recycled cell never shows another
     * tool's icon, and a tool without an image stays blank.
     */
    public static final class ToolsQuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Tool, BaseViewHolder> {
        public ToolsQuickAdapter(List<ChatsServiceBackend.Tool> data) {
            super(R.layout.list_item_chat_room_tool, data);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Tool tool) {
            holder.setText(R.id.title, tool.name);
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
     * Emoji panel. Each item is a single emoji string set as the cell title.
     */
    public static final class EmojisQuickAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
        public EmojisQuickAdapter() {
            super(R.layout.list_item_chat_emoji_item, getEmojis());
        }

        /**
         * Builds the emoji picker list from one comma-separated string. Entries with a variation
         * selector are multi-char strings, but a comma split keeps each one whole.
         */
        public static List<String> getEmojis() {
            String codes = "😃,😄,😁,😆,😅,😂,🙂,🙃,😉,😊,😇,😍,😘,😗,☺️,😚,😙,😋,😛,😜,😝,🤑,🤗,🤔,🤐,😐,😑,😶,😏,😒,🙄,😬,😌,😔,😪,😴,😷,🤒,🤕,😵,😎,🤓,😕,😟,🙁,☹️,😮,😯,😲,😳,😦,😧,😨,😰,😥,😢,😭,😱,😖,😣,😞,😓,😩,😫,😤,😡,😠,😈,☠️,💩,💋,💔,❤️,💯,💣,👌,✌️,👍,👎,👏,🙏,🐵,🐶,🐷";
            String[] s = codes.split(",");
            List<String> sql = new LinkedList<>();
            // The first 84 pieces are taken. The string must split into at least 84 entries, or
            // the loop throws ArrayIndexOutOfBoundsException.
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
     * Pairs a Dp element with the message offset it was bound for. The stored offset lets a rebind
     * tell whether the element is still current.
     */
    public static class DpAdItem {
        public int position;
        public IDPElement element;

        public DpAdItem(IDPElement element, int position) {
            this.position = position;
            this.element = element;
        }
    }
}

/*
 * Declares the Retrofit client for the chat backend: each method binds one HTTP endpoint, and the
 * nested classes are the request bodies and reply shapes. An implementation comes from a Retrofit
 * instance. Calling a method only builds a Call, and nothing is sent until execute or enqueue runs
 * it, once per Call. Rooms are addressed everywhere by the roomType and roomId pair, and many
 * replies hand back an action with param0 and param1 for the caller to act on. Nested classes are
 * implicitly public and static, so callers construct them directly.
 */
package com.obbevel.mygold.chat.service;

import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Chat rooms, messages, red packets, sign-in, rewards and withdrawals. Offsets and limits page the
 * lists; a negative limit pages backwards from the offset.
 */
public interface ChatsServiceBackend {

    // ---- rooms ----

    @GET("/mychat/rooms/types")
    Call<GetRoomTypesRes> getRoomTypes();

    /**
     * Like every path here, this one starts with a slash, so Retrofit resolves it against the base
     * URL's host and drops any path part of the base URL.
     */
    @GET("/mychat/rooms/create-info")
    Call<CreateRoomInfo> getCreateRoomInfo();

    /**
     * CreateRoomReq carries no id, so the new room's roomId is known only from CreateRoomRes;
     * check its error before using that pair.
     */
    @POST("/mychat/rooms/create")
    Call<CreateRoomRes> createRoom(@Body CreateRoomReq req);

    /**
     * The room to change is picked by roomType and roomId; the remaining fields carry its new
     * values.
     */
    @POST("/mychat/rooms/update")
    Call<BaseRes> updateRoom(@Body UpdateRoomReq req);

    /**
     * DeleteRoomRes reports through status rather than error, so checks written for BaseRes-style
     * replies do not carry over.
     */
    @POST("/mychat/rooms/delete")
    Call<DeleteRoomRes> deleteRoom(@Body DeleteRoomReq req);

    /**
     * Takes the bare roomType and roomId pair; JoinRoomRes adds hasJoin next to the usual error
     * and message.
     */
    @POST("/mychat/rooms/join")
    Call<JoinRoomRes> joinRoom(@Body RequestRoomReq req);

    /**
     * full goes out as the text true or false; the reply is the wide room descriptor that also
     * carries sign-in, task, withdraw and ad settings.
     */
    @GET("/mychat/rooms/info")
    Call<GetInfoRes> getRoomInfo(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("full") boolean full);

    /**
     * Retrofit leaves a null keyword out of the query string, while offset and limit are
     * primitives and always sent, even as 0.
     */
    @GET("/mychat/rooms/find")
    Call<FindRoomsRes> findRooms(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Shares FindRoomsRes with findRooms and getMyRoomJbq, so all three lists come back as
     * RoomItem entries.
     */
    @GET("/mychat/rooms/mine")
    Call<FindRoomsRes> listMyRooms(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/mychat/rooms/joined")
    Call<FindRoomsRes> getMyRoomJbq(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/mychat/rooms/members")
    Call<GetMembersReq> getMembers(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("search") String search, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * member is a single String, so each request names one member value; the reply is only error
     * and message.
     */
    @POST("/mychat/rooms/members/allow")
    Call<BaseRes> allowMembers(@Body AllowMembersReq req);

    @POST("/mychat/rooms/members/delete")
    Call<BaseRes> deleteMembers(@Body DeleteMembersReq req);

    @POST("/mychat/rooms/silent")
    Call<Void> keepSilent(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("silent") boolean silent);

    /**
     * active is an int, unlike the boolean silent above, so the query carries a number here.
     */
    @POST("/mychat/rooms/active")
    Call<Void> updateActiveStatus(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("active") int active);

    @GET("/mychat/rooms/share")
    Call<GetShareRes> getShareInfo(@Query("roomType") String roomType, @Query("roomId") String roomId);

    // ---- chats, friends, home ----

    @GET("/mychat/chats")
    Call<GetChatEntersRes> getChatEnters(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * Removes a chat entry by roomType and roomId; the reply is plain error and message.
     */
    @POST("/mychat/chats/delete")
    Call<BaseRes> delChat(@Body DeleteChatReq req);

    /**
     * Reuses GetChatEntersRes, so tasks arrive as ChatEnter items with the same action, param0 and
     * param1 triple as chats.
     */
    @GET("/mychat/tasks")
    Call<GetChatEntersRes> getTasks(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/mychat/friends")
    Call<GetFriendsRes> getFriends(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/mychat/friends/info")
    Call<GetFriendInfoRes> getFriendInfo(@Query("uid") String uid);

    /**
     * Another body-less POST: the uid goes in the query string and the reply is BaseRes.
     */
    @POST("/mychat/friends/delete")
    Call<BaseRes> deleteFriend(@Query("uid") String uid);

    /**
     * alive is sent as an int; each NoticeItem carries a button with an action and two params.
     */
    @GET("/mychat/notices")
    Call<GetNoticesRes> getNotices(@Query("alive") int alive);

    // ---- messages and comments ----

    @GET("/mychat/messages")
    Call<GetMessagesRes> getMessages(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("offset") int offset, @Query("count") int count);

    /**
     * The reply holds only error and message, not the stored message, so the sent message's offset
     * is not known from it.
     */
    @POST("/mychat/messages/send")
    Call<NewMessageRes> postMessages(@Body NewMessage message);

    /**
     * A message is named by its int offset within the room, the same value Message.offset holds,
     * not by a string id.
     */
    @POST("/mychat/messages/delete")
    Call<BaseRes> delMessage(@Body DeleteMessageReq req);

    /**
     * Reported messages go inside the body, and Call<Void> ignores whatever the server returns.
     */
    @POST("/mychat/messages/tip-off")
    Call<Void> sendTipOff(@Body SendReportReq req);

    /**
     * Comments hang under one message named by msgId and come back as Message objects; as in
     * getMessages, the page size goes in count, not limit.
     */
    @GET("/mychat/comments")
    Call<GetCommentsRes> getComments(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("msgId") String msgId, @Query("offset") int offset, @Query("count") int count);

    @POST("/mychat/comments/send")
    Call<BaseRes> postComments(@Body NewComment comment);

    /**
     * md5 and meta are both query values, so a null meta is left out of the URL; the reply gives
     * exist as an int, with url and contentType.
     */
    @GET("/mychat/upload-path")
    Call<GetUploadPathRes> getUploadPath(@Query("md5") String md5, @Query("meta") String meta);

    // ---- red packets ----

    @POST("/mychat/redpackets/send")
    Call<SendRedpacketRes> sendRedpacket(@Body SendRedpacketReq req);

    /**
     * Any of the five values that is null is dropped from the query, so a lookup can omit unitId,
     * param1 and param2.
     */
    @GET("/mychat/redpackets/info")
    Call<GetRedpacketRes> getRedpacket(@Query("id") String id, @Query("detail") boolean detail, @Query("unitId") String unitId, @Query("param1") String param1, @Query("param2") String param2);

    /**
     * adPlayed is sent as true or false and payway as a number; the reply type extends
     * GetRedpacketRes, so it carries the same fields.
     */
    @POST("/mychat/redpackets/open")
    Call<OpenRedpacketRes> openRedpacket(@Query("id") String id, @Query("adPlayed") boolean adPlayed, @Query("payway") int payway);

    // ---- sign-in and rewards ----

    @GET("/mychat/sign-in/info")
    Call<GetSignInInfoRes> getSingInInfo(@Query("roomType") String roomType, @Query("roomId") String roomId, @Query("key") String key);

    /**
     * Sends the same roomType, roomId and key that getSingInInfo takes, but in the body instead of
     * the query.
     */
    @POST("/mychat/sign-in")
    Call<SignInRes> singIn(@Body SignInReq req);

    /**
     * Takes no parameters; its SignInfoItem entries are the same class that WithdrawConfigItem
     * lists.
     */
    @GET("/mychat/sign-in/select")
    Call<GetSelectSignInfoRes> getSelectSignInfo();

    /**
     * type is sent as a String, while the reply's own type field is an int.
     */
    @GET("/mychat/sign-in/v3")
    Call<GetSignV3Info> getSignV3Info(@Query("type") String type);

    /**
     * action and param travel in the query of a body-less POST; the reply may name a further
     * action with two params.
     */
    @POST("/mychat/rewards/get")
    Call<GetRewardRes> getReward(@Query("action") String action, @Query("param") String param);

    /**
     * Several ad records go in one request, one encoded string per AdRecode in recodes.
     */
    @POST("/mychat/rewards/report")
    Call<ReportRewardRes> reportReward(@Body ReportRewardReq req);

    /**
     * The body is TaskRewardReq with a key and an ad string; the reply adds reward and desc to
     * error and message.
     */
    @POST("/mychat/rewards/task")
    Call<TaskRewardRes> taskReward(@Body TaskRewardReq req);

    // ---- user, money, goods ----

    @GET("/mychat/users/info")
    Call<GetUserInfoRes> getUserInfo();

    /**
     * Replies with UsersServiceBackend.LoginResponse, a type declared outside this interface, so
     * its shape follows that class.
     */
    @GET("/mychat/users/info-vip")
    Call<UsersServiceBackend.LoginResponse> getUserInfoVip();

    @GET("/mychat/money/logs")
    Call<GetMoneyLogsRes> getMoneyLogs(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * This and the two forms below all return GetMoneyInfoRes; only the v3 form sends a key.
     */
    @GET("/mychat/withdraw/info")
    Call<GetMoneyInfoRes> geWithdrawInfo();

    @GET("/mychat/withdraw/info-v2")
    Call<GetMoneyInfoRes> geWithdrawInfoV2();

    @GET("/mychat/withdraw/info-v3")
    Call<GetMoneyInfoRes> geWithdrawInfoV3(@Query("key") String key);

    /**
     * Both withdraw calls send WithdrawReq; this one replies with plain BaseRes, while withdrawV2
     * returns WithdrawRes with result texts and a follow-up action.
     */
    @POST("/mychat/withdraw")
    Call<BaseRes> withdraw(@Body WithdrawReq req);

    @POST("/mychat/withdraw-v2")
    Call<WithdrawRes> withdrawV2(@Body WithdrawReq req);

    /**
     * Unlike the other lists, the reply is a bare list of Good rather than an object with items.
     */
    @GET("/mychat/goods")
    Call<List<Good>> getGoods(@Query("name") String name, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * The goods id is an int query value on a body-less POST, matching Good.id.
     */
    @POST("/mychat/goods/exchange")
    Call<BaseRes> scoreExchange(@Query("id") int id);

    // ---- requests ----

    final class CreateRoomReq {
        public String type;
        public String name;
        public String desc;
        public String avatar;
        public String param0;
    }

    final class UpdateRoomReq {
        public String roomType;
        public String roomId;
        public String name;
        public String desc;
        public String avatar;
        public String tag;
    }

    final class DeleteRoomReq {
        public String roomType;
        public String roomId;
    }

    /**
     * Same two fields as DeleteRoomReq and DeleteChatReq, kept as separate classes so each body
     * can change on its own.
     */
    final class RequestRoomReq {
        public String roomType;
        public String roomId;
    }

    final class AllowMembersReq {
        public String roomType;
        public String roomId;
        public String member;
    }

    final class DeleteMembersReq {
        public String roomType;
        public String roomId;
        public String member;
    }

    final class DeleteChatReq {
        public String roomType;
        public String roomId;
    }

    final class DeleteMessageReq {
        public String roomType;
        public String roomId;
        public int offset;
    }

    final class NewMessage {
        public String roomType;
        public String roomId;
        public String type;
        public String text;
        public String value;
        public String file;
        /**
         * Primitives cannot be null, so a text-only message still carries duration, width and
         * height of 0 unless they are set.
         */
        public int duration;
        public int width;
        public int height;
        public String withMsgId;
    }

    final class NewComment {
        public String roomType;
        public String roomId;
        public String type;
        public String text;
        public String file;
        public int duration;
        public String withMsgId;
    }

    final class SendReportReq {
        public String roomType;
        public String roomId;
        public String type;
        public String desc;
        /**
         * Maps Integer keys to whole Message objects, so the report sends the reported content,
         * not just ids.
         */
        public Map<Integer, Message> messages;
    }

    final class SendRedpacketReq {
        public String roomType;
        public String roomId;
        /**
         * amount and count are Strings, so the caller formats the numbers and this class does not
         * check them.
         */
        public String amount;
        public String count;
        public String message;
        public String orderId;
    }

    final class SignInReq {
        public String roomType;
        public String roomId;
        public String key;
    }

    /** recodes holds each AdRecode as encrypted JSON text. */
    final class ReportRewardReq {
        public List<String> recodes;
    }

    final class AdRecode {
        public String roomType;
        public String roomId;
        public String msgId;
        public String msgUid;
        public String adPos;
        public String adInfo;
        public int time;
    }

    final class TaskRewardReq {
        public String key;
        public String ad;
    }

    final class WithdrawReq {
        public String amount;
        public String speed;
        public String privilege;
        public String deviceToken;
    }

    // ---- responses and items ----

    final class BaseRes {
        /**
         * Many replies repeat error and message rather than extending BaseRes, so shared handling
         * has to read each reply type's own fields.
         */
        public int error;
        public String message;
    }

    final class RoomType {
        public String id;
        public String name;
        public String icon;
        /** Name of the group the type is listed under; the list comes sorted by it. */
        public String group;
    }

    final class GetRoomTypesRes {
        public int error;
        public List<RoomType> types;
    }

    final class CreateRoomInfo {
        public String title;
        public String name;
        public String avatar;
        public String readme;
        public String button;
    }

    final class CreateRoomRes {
        public int error;
        public String message;
        public String roomType;
        public String roomId;
    }

    final class DeleteRoomRes {
        public int status;
        public String message;
    }

    final class JoinRoomRes {
        public int error;
        public String message;
        public boolean hasJoin;
    }

    final class RoomItem {
        public String roomType;
        public String roomId;
        public String name;
        public String avatar;
        public String desc;
        /**
         * members and score are Strings, so they must be parsed before any numeric sort or
         * comparison.
         */
        public String members;
        public String score;
        public int status;
        public String tag1;
        public String tag2;
        public List<String> tags;
    }

    final class FindRoomsRes {
        public List<RoomItem> items;
    }

    final class Member {
        public String uid;
        public String name;
        public String avatar;
        public int status;
        public boolean self;
    }

    /** Response of getMembers (named Req by the callers). */
    final class GetMembersReq {
        public boolean owner;
        public List<Member> items;
    }

    final class Tool {
        /**
         * Each tool pairs a label and image with an action and up to two params, the same triple
         * used across many replies here.
         */
        public String name;
        public String image;
        public String action;
        public String param0;
        public String param1;
    }

    final class GetInfoRes {
        public int status;
        public String id;
        public String type;
        public String name;
        public String avatar;
        public String desc;
        public String tag;
        public String level;
        public String members;
        public String maxMembers;
        public String newMembers;
        public boolean owner;
        public String balance;
        public String todayIncome;
        public String totalIncome;
        /**
         * progress is a float, unlike the int progress fields in other replies.
         */
        public float progress;
        public String shareText;
        public String sgTip;
        public String wdTip;
        public boolean useV3;
        public List<Tool> tools;

        /**
         * The sign, task and withdraw blocks share one pattern: a show flag, a hot flag, two
         * texts, and an action with two params.
         */
        public boolean showSign;
        public boolean signHot;
        public String signTitle;
        public String signDesc;
        public String signAction;
        public String signParam0;
        public String signParam1;

        public boolean showTasks;
        public boolean taskHot;
        public String taskName;
        public String taskDesc;
        public String taskAction;
        public String taskParam0;
        public String taskParam1;

        public boolean showWithdraw;
        public boolean savingHot;
        public String savingTitle;
        public String savingDesc;
        public String savingAction;
        public String savingParam0;
        public String savingParam1;

        public boolean finger0;
        public boolean finger1;
        public boolean finger2;
        public boolean finger3;
        public boolean finger4;

        public int reqPms;
        public String pmsTitle;
        public String pmsDesc;
        public String pmsTitle2;
        public String pmsDesc2;
        public String pmsReward;

        public long feedAdInterval;
        public boolean feedAdMuted;
        public String msgFeedAd;
        public String dlgBottomAd;
        public String dlgCloseAd;
        public String rewardCancelAd;
        public String voiceDlgAd;
        public String videoStartAd;
        public String videoStopAd;
        public String vad;
        public boolean preLoadAd;
        public boolean noAd4Opened;
        public boolean showQttAd;
        public String qttAdCode;
    }

    final class GetShareRes {
        public int error;
        public String text;
    }

    final class ChatEnter {
        public String type;
        public String title;
        public String desc;
        public String image;
        public String time;
        public String count;
        public int style;
        public int progress;
        public boolean owner;
        public String action;
        public String param0;
        public String param1;
        /**
         * packets uses TasksServiceBackend.PacketInfo, a class declared outside this interface.
         */
        public List<TasksServiceBackend.PacketInfo> packets;
    }

    final class GetChatEntersRes {
        public String uid;
        public String name;
        public String avatar;
        public String level;
        public String money;
        public String scoreText;
        public String abortText;
        public int progress;
        public String action;
        public String param0;
        public String param1;
        public List<ChatEnter> items;
    }

    final class Friend {
        public String uid;
        public String name;
        public String avatar;
    }

    final class GetFriendsRes {
        public List<Friend> items;
    }

    final class GetFriendInfoRes {
        public String name;
        public String avatar;
        public boolean isFriend;
    }

    final class NoticeItem {
        public String type;
        public String title;
        public String desc;
        public String desc2;
        public String button;
        public String action;
        public String param0;
        public String param1;
    }

    final class GetNoticesRes {
        public int error;
        public List<NoticeItem> items;
    }

    class Content {
        /**
         * Content and GetRedpacketRes are left non-final because Message and OpenRedpacketRes
         * extend them; the other classes here are final.
         */
        public String type;
    }

    final class Message extends Content {
        /**
         * offset is the int that delMessage takes to name this message.
         */
        public int offset;
        public String roomType;
        public String roomId;
        public String from;
        public String name;
        public String avatar;
        public boolean self;
        public String text;
        public String desc;
        public String value;
        public String file;
        public int duration;
        public int width;
        public int height;
        public String likes;
        public boolean beLiked;
        public boolean showAd;
        public String action;
        public String param0;
        public String param1;
    }

    final class GetMessagesRes {
        public List<Message> items;
        public String title;
        public boolean reset;
        public String roomId;
        public String roomType;
        public int delayFetch;
    }

    final class NewMessageRes {
        public int error;
        public String message;
    }

    final class GetCommentsRes {
        public String name;
        public String avatar;
        public String likes;
        public boolean beLiked;
        public String comments;
        public List<Message> items;
    }

    final class GetUploadPathRes {
        public int exist;
        public String url;
        public String contentType;
    }

    final class RedPacketRecode {
        public String uid;
        public String name;
        public String avatar;
        public String reward;
        public String time;
    }

    class GetRedpacketRes {
        public String id;
        public int state;
        public int style;
        public String title;
        public String desc;
        public String message;
        public String avatar;
        public String reward;
        public String unit;
        public String balance;
        public String more;
        public String action;
        public String button2;
        public List<RedPacketRecode> recodes;

        /**
         * requireAd groups its flag with a title, message and ok/cancel texts; the useHp group has
         * the same texts without a flag.
         */
        public boolean requireAd;
        public String requireAdTitle;
        public String requireAdMessage;
        public String requireAdOk;
        public String requireAdCancel;

        public String useHpTitle;
        public String useHpMessage;
        public String useHpOk;
        public String useHpCancel;

        /**
         * Two result buttons, each a label with an action and two params; only the second also has
         * a flag.
         */
        public String resBt1;
        public String resBt1Act;
        public String resBt1P0;
        public String resBt1P1;
        public String resBt2;
        public String resBt2Act;
        public String resBt2Flag;
        public String resBt2P0;
        public String resBt2P1;
    }

    /** The opened packet: the packet's own fields, shown by RedPacketOpenedDialog. */
    final class OpenRedpacketRes extends GetRedpacketRes {
    }

    final class SendRedpacketRes {
        public int state;
        public String message;
    }

    final class GetSignInInfoRes {
        public int error;
        public String message;
        public String title;
        public String desc;
        public String amount;
        public String button;
        public String calendar;
        public boolean showAd;
    }

    final class SignInRes {
        public int error;
        public String message;
        public String amount;
    }

    final class SignInfoItem {
        public String type;
        public String title;
        public String desc;
        public String button;
    }

    final class GetSelectSignInfoRes {
        public int error;
        public String message;
        public String name;
        public String amount;
        public List<SignInfoItem> items;
    }

    final class SignV3Item {
        public String name;
        public String title;
        public String desc;
        public String note;
        /**
         * progress is a float per item, and done and today are separate flags, so both can be set
         * at once.
         */
        public float progress;
        public boolean done;
        public boolean today;
    }

    final class GetSignV3Info {
        public int error;
        public String message;
        public int type;
        public String title;
        public String tip;
        public String button;
        public String action;
        public String param0;
        public String param1;
        public List<SignV3Item> items;
    }

    final class GetRewardRes {
        public int error;
        public String message;
        public int style;
        public String title;
        public String desc;
        public String button;
        public String action;
        public String param0;
        public String param1;
    }

    final class ReportRewardRes {
        public int error;
        public String message;
        public int type;
        public int level;
        public int levelRequire;
        public String balance;
        public int xp;
        public String levelPass;
        public String reward;
        public String reward2;
        /**
         * Mixes types: balance and the rewards are text, while level, xp and progress are ints.
         */
        public String rewardNum;
        public String desc;
        public String tips;
        public String tipsId;
        public int progress;
        public String username;
        public String lvTitle;
        public String lvDesc;
        public String lvFlag;
        public String noticeTitle;
        public String noticeDesc;
        public String goRate;
        public String wddlg;
        /**
         * mInfo is a free string map, so new keys need no class change.
         */
        public Map<String, String> mInfo;
    }

    final class TaskRewardRes {
        public int error;
        public String message;
        public String reward;
        public String desc;
    }

    final class RequireQttFAdRes {
        public String title;
    }

    final class ConfirmDialogConfig {
        public String title;
        public String desc;
        public String button;
        public String cancel;
        public String action;
        public String param0;
        public String param1;
    }

    final class GetUserInfoRes {
        public String uid;
        public String name;
        public String avatar;
        public String money;
        public String score;
        public String abortText;
        public String url;
        public int version;
        public boolean showMoney;
        public boolean showLike;
        public boolean showFollow;
        /**
         * showinvite is a Boolean wrapper, unlike the flags above, so it can be null and tell an
         * absent value from false.
         */
        public Boolean showinvite;
    }

    final class MoneyLog {
        public String title;
        public String desc;
        public String time;
        /**
         * amount holds the number and amountText a separate string; neither is derived from the
         * other here.
         */
        public int amount;
        public String amountText;
        public boolean remind;
    }

    final class GetMoneyLogsRes {
        public String money;
        public String note;
        public String moreNote;
        public boolean enableWithdraw;
        public boolean v2;
        public List<MoneyLog> items;
    }

    final class WithdrawConfigItem {
        public String title;
        public String rmb;
        public String rmbText;
        public String rmbText3;
        public String unit;
        public String note;
        public String note1;
        public String speed;
        public String privilege;
        public boolean enable;
        public boolean used;
        public boolean big;
        public boolean requireAd;
        public int progress;
        /**
         * flag and colorflag are ints, while flag1, flag2 and flagText are strings.
         */
        public int flag;
        public int colorflag;
        public String flag1;
        public String flag2;
        public String flagText;
        public String button;
        public String action;
        public String param0;
        public List<SignInfoItem> items;
    }

    final class GetMoneyInfoRes {
        public int error;
        public String message;
        public String name;
        public String money;
        /** Balance in 1/10000 yuan (one gold each), like min and max. */
        public int amount;
        public int min;
        public int max;
        public String title0;
        public String title1;
        public String title2;
        public String title3;
        public String title4;
        public String desc;
        public boolean descIcon;
        public String note;
        public String noteAction;
        public String noteParam0;
        public String noteParam1;
        public String moreNote;
        public String moreNote2;
        public String defaultMessage;
        public boolean enableWithdraw;
        public boolean decrActive;
        public boolean hot;
        public String button;
        public String action;
        public String param0;
        public String param1;
        public String reAskTitle;
        public String reAskOk;
        public String reAskCancel;
        public List<WithdrawConfigItem> items;
    }

    final class WithdrawRes {
        public int error;
        public String message;
        public String rmb;
        public String userName;
        public String title1;
        public String title2;
        public String title3;
        public String title4;
        public String lvFlag;
        public String url;
        public String button;
        public String action;
        public String param0;
        public String noticeTitle;
        public String noticeDesc;
        public String noticeAction;
        public String noticeParam0;
        public String noticeParam1;
    }

    final class Good {
        /**
         * id is an int, the same type scoreExchange sends.
         */
        public int id;
        public String title;
        public String desc;
        public String icon;
        public String counts;
        public String date;
    }
}

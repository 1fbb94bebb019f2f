/*
 * Retrofit service interface for user videos and posts: feeds and search, follows, likes and
 * comments, profile edits and uploads, plus the small data classes their bodies map onto. Feed and
 * search calls page with an offset and a limit. Social and profile actions pass all their data as
 * query parameters. Only createVideo sends a request body.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * User videos and posts: feeds of a user, follows, likes, comments, search, profile edits and the
 * upload paths for videos, images and id cards.
 */
public interface UgcVideoServiceBackend {

    // ---- feeds and search ----

    @GET("/ugc/videos/user")
    Call<List<FeedVideoItem>> getUserVideos(@Query("uid") String uid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Takes the same uid, offset and limit parameters as the user-videos call, but returns the
     * videos the user liked.
     */
    @GET("/ugc/videos/likes")
    Call<List<FeedVideoItem>> getUserLikes(@Query("uid") String uid, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Takes no uid, so no parameter of this call chooses whose follows are returned.
     */
    @GET("/ugc/videos/follow")
    Call<List<FeedVideoItem>> getMyFollow(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/ugc/videos/hot")
    Call<List<FeedVideoItem>> hotVideoList();

    @GET("/ugc/search/hot")
    Call<List<SearchRes>> hotList();

    @GET("/ugc/search/users")
    Call<List<SearchRes>> searchList(@Query("deviceId") String deviceId, @Query("keyword") String keyword,
                                     @Query("offset") int offset, @Query("limit") int limit, @Query("type") int type);

    /**
     * Takes exactly the parameters of searchList but maps the result to video items instead of
     * user rows.
     */
    @GET("/ugc/search/videos")
    Call<List<FeedVideoItem>> searchvideoList(@Query("deviceId") String deviceId, @Query("keyword") String keyword,
                                              @Query("offset") int offset, @Query("limit") int limit, @Query("type") int type);

    @GET("/ugc/tags")
    Call<List<TagItem>> getTags(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit);

    // ---- follow, like, comment ----

    @POST("/ugc/follow")
    Call<Void> follow(@Query("uid") String uid, @Query("key") String key, @Query("rid") String rid, @Query("ts") long ts);

    /**
     * Takes the same parameters as follow and differs only by path. Like the other social actions,
     * it returns Call<Void>, so only the outcome of the call is seen.
     */
    @POST("/ugc/unfollow")
    Call<Void> unFollow(@Query("uid") String uid, @Query("key") String key, @Query("rid") String rid, @Query("ts") long ts);

    /**
     * Unlike follow there is no uid; key, rid and ts are sent as given.
     */
    @POST("/ugc/like")
    Call<Void> like(@Query("key") String key, @Query("rid") String rid, @Query("ts") long ts);

    @POST("/ugc/unlike")
    Call<Void> unLike(@Query("key") String key, @Query("rid") String rid, @Query("ts") long ts);

    /**
     * Every comment field, content included, goes into the query string, and the created comment
     * comes back as a CommentItem.
     */
    @POST("/ugc/comments")
    Call<CommentItem> createComment(@Query("content") String content, @Query("parentId") String parentId,
                                    @Query("videoId") String videoId, @Query("parentUid") String parentUid,
                                    @Query("commentType") int commentType, @Query("replyToUid") String replyToUid,
                                    @Query("createTime") long createTime, @Query("sourceType") int sourceType);

    // ---- profile ----

    @GET("/ugc/profile")
    Call<GetProfileRes> getProfile(@Query("uid") String uid);

    @GET("/ugc/userinfo")
    Call<ProfileRes> userinfo();

    @POST("/ugc/userinfo/author")
    Call<EditAuthorRes> editauthor(@Query("author") String author);

    @POST("/ugc/userinfo/desc")
    Call<EditAuthorRes> editdesc(@Query("desc") String desc);

    /**
     * Takes no parameters. Its EditAvatarRes, with a code and an avatar field, is the same
     * response class the id-card calls use.
     */
    @POST("/ugc/userinfo/avatar")
    Call<EditAvatarRes> editavatar();

    @POST("/ugc/userinfo/idcard")
    Call<EditAvatarRes> editidcard(@Query("side") String side);

    @POST("/ugc/userinfo/idcard/commit")
    Call<EditAvatarRes> commitidcard();

    // ---- uploads ----

    @GET("/ugc/upload-path")
    Call<GetUploadPathRes> getUploadPath(@Query("ext") String ext);

    /**
     * Returns a list of upload targets rather than one, chosen by mediaType and file extension.
     */
    @GET("/ugc/upload-path/v2")
    Call<List<GetUploadPathRes>> getUploadPathV2(@Query("mediaType") int mediaType, @Query("ext") String ext);

    @GET("/ugc/upload-path/image")
    Call<GetUploadPathRes> getImgUploadPath(@Query("ext") String ext);

    @GET("/ugc/upload-path/idcard")
    Call<GetUploadPathRes> getUploadIdcard(@Query("filename") String filename, @Query("side") String side);

    @POST("/ugc/videos")
    Call<CreateVideoRes> createVideo(@Body CreateVideoReq req);

    /**
     * Unlike createVideo, it sends its fields as query parameters and returns a full FeedVideoItem
     * rather than an empty result.
     */
    @POST("/ugc/videos/v2")
    Call<FeedVideoItem> createVideoV2(@Query("mediaType") int mediaType, @Query("tag") String tag,
                                      @Query("content") String content, @Query("md5") String md5);

    /**
     * Request body for createVideo; duration is a long whose unit this interface does not fix.
     */
    final class CreateVideoReq {
        public String title;
        public String filename;
        public String md5;
        public long duration;
    }

    final class CreateVideoRes {
    }

    /**
     * Upload target returned by every upload-path call: a URL and a content type.
     */
    final class GetUploadPathRes {
        public String url;
        public String contentType;
    }

    final class EditAuthorRes {
        public int code;
        public String author;
    }

    final class EditAvatarRes {
        public int code;
        public String avatar;
    }

    final class ProfileRes {
        public String uid;
        public String author;
        public String avatar;
        public String desc;
        public String mobile;
        public boolean idcard_checked;
    }

    /**
     * All profile counts arrive as strings, so the client does no number formatting on them.
     */
    final class GetProfileRes {
        public int state;
        public String nickname;
        public String avatar;
        public String desc;
        public String follow;
        public String follower;
        public String stars;
        public String video;
    }

    final class SearchRes {
        public String uid;
        public String author;
        public String avatar;
        public String followers;
        /**
         * followers is text while follow is an int.
         */
        public int follow;
    }

    final class TagItem {
        public String tag;
        public String count;
    }

    final class ImageItem {
        public String image;
        public String simage;
        public float width;
        public float height;
        public int isLong;
    }
}

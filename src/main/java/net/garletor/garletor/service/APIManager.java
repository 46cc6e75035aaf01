/*
 * Declares the HTTP endpoints as a Retrofit service interface. Retrofit builds the implementation
 * and resolves each relative path against the base URL it was configured with. Each method returns
 * an RxJava Observable carrying the server's reply, mostly a BaseModel with a typed payload
 * inside. FormUrlEncoded methods send their Field arguments as a form body, while GET methods put
 * Query arguments in the URL. Some calls pair up: one posts an account, and a later one posts that
 * account with a code, such as send-quick-login-code before quick-login, or account
 * send-verify-code before account bind.
 */
package net.garletor.garletor.service;

import io.reactivex.Observable;

import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.MessageListModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.PushChannlesListModel;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.model.UserModel;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIManager {
    @GET("api/my/client-dashboard")
    Observable<BaseModel<UserModel>> userInfo(@Query("user_id") String user_id);

    @FormUrlEncoded
    @POST("api/passport/login")
    Observable<BaseModel<LoginModel>> login(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/passport/onekey")
    Observable<BaseModel<LoginModel>> onekey(@Field("oneKeyType") String oneKeyType, @Field("loginToken") String loginToken);

    /**
     * Logout, like, unlike, edit and the code-sending calls are declared with the raw BaseModel
     * type, so no payload type is bound for them.
     */
    @GET("api/passport/logout")
    Observable<BaseModel> logout();

    @GET("api/category/list")
    Observable<BaseModel<CategoryListModel>> getCategoryList();

    @POST("api/post/like")
    @FormUrlEncoded
    Observable<BaseModel> audioLike(@Field("post_id") String post_id);

    @POST("api/post/unlike")
    @FormUrlEncoded
    Observable<BaseModel> audioUnLike(@Field("post_id") String post_id);

    @GET("api/my/profile")
    Observable<BaseModel<ProfileModel>> getProfile();


    @POST("api/passport/send-verify-code")
    @FormUrlEncoded
    Observable<BaseModel> registvalidate(@Field("name") String name, @Field("account") String account, @Field("password") String password);

    @GET("api/post/get-detail")
    Observable<BaseModel<AudioModelFromServer>> getAudioDetail(@Query("post_id") String post_id);

    /**
     * Takes the same name, account and password that registvalidate posts to send-verify-code,
     * plus the code field.
     */
    @POST("api/passport/register")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> regist(@Field("code") String code,@Field("name") String name, @Field("account") String account, @Field("password") String password);

    @GET("api/message/dialogs")
    Observable<BaseModel<MessageListModel>> messageList(@Query("page") String page);

    /**
     * The Url argument is used as the whole request address, so a file can come from any host.
     * Streaming makes Retrofit hand back the body without reading it all into memory first, and
     * the caller must then read the ResponseBody and close it.
     */
    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String fileUrl);

    @GET("api/init/version")
    Observable<BaseModel<UpdateModel>> checkUpdate(@Query("version") String version);

    @POST("api/passport/quick-login")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> quicklogin(@Field("code") String code, @Field("account") String account);

    @POST("api/passport/send-quick-login-code")
    @FormUrlEncoded
    Observable<BaseModel> quickloginvalidate(@Field("account") String account);

    /**
     * All three filters, the page number included, are sent as strings in the query.
     */
    @GET("api/creator/list")
    Observable<BaseModel<FindListModel>> creatorList(@Query("page") String page,@Query("type") String type,@Query("category_id") String category_id);

    @GET("api/my/check")
    Observable<BaseModel<CheckModel>> getCheck();

    @POST("api/my/edit-basic")
    @FormUrlEncoded
    Observable<BaseModel> editBasic(@Field("name") String name, @Field("avatar") String avatar);

    @POST("api/oauth/app-code")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> wxLogin(@Field("code") String code);

    @POST("api/oauth/qq-code-mobile")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> qqLogin(@Field("access_token") String access_token);

    @GET("api/init/push-channels")
    Observable<BaseModel<PushChannlesListModel>> getPushChannels();

    @POST("api/account/send-verify-code")
    @FormUrlEncoded
    Observable<BaseModel> quickVerifyCode(@Field("account") String account);

    @POST("api/account/bind")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> bindlogin(@Field("code") String code, @Field("account") String account);

    @POST("api/account/onekey-bind")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> onekeyBind(@Field("oneKeyType") String oneKeyType, @Field("loginToken") String loginToken);
}

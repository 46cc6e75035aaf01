/*
 * Retrofit interface that declares the app's HTTP calls as RxJava Observables. The paths are
 * relative, so they resolve against the base URL of the Retrofit instance that builds this
 * interface. Every reply except the raw file download is parsed into BaseModel, typed by a data
 * model where one is given. GET calls send their values as query parameters. POST calls send them
 * as form fields, which is why each POST also needs FormUrlEncoded.
 */
package net.garletor.garletor.service;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import net.garletor.garletor.model.AudioModelFromServer;
import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.CategoryListModel;
import net.garletor.garletor.model.CheckModel;
import net.garletor.garletor.model.FindListModel;
import net.garletor.garletor.model.LoginModel;
import net.garletor.garletor.model.MessageListModel;
import net.garletor.garletor.model.ProfileModel;
import net.garletor.garletor.model.UpdateModel;
import net.garletor.garletor.model.UserModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * Streaming stops Retrofit from reading the whole body into memory. Url lets the caller pass a
     * full address that replaces the base URL.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @GET("api/my/profile")
    Observable<BaseModel<ProfileModel>> getProfile();

    @GET("api/message/dialogs")
    Observable<BaseModel<MessageListModel>> getMessageList(@Query("page") String page);

    /**
     * Retrofit leaves out any query parameter whose value is null, so callers can omit type and
     * category_id.
     */
    @GET("api/creator/list")
    Observable<BaseModel<FindListModel>> getCreatorList(@Query("page") String page,
                                                        @Query("type") String type,
                                                        @Query("category_id") String category_id);

    @GET("api/category/list")
    Observable<BaseModel<CategoryListModel>> getCategoryList();

    /**
     * Login, quick login and register all return LoginModel, which carries the auth token and
     * account.
     */
    @POST("api/passport/login")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> login(@Field("account") String account,
                                            @Field("password") String password);

    @POST("api/passport/quick-login")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> quickLogin(@Field("code") String code, @Field("account") String account);

    /**
     * Raw BaseModel: only the envelope code and text are typed, and data has no declared model.
     */
    @POST("api/passport/send-verify-code")
    @FormUrlEncoded
    Observable<BaseModel> sendVerifyCode(@Field("name") String name,
                                         @Field("account") String account,
                                         @Field("password") String password);

    @POST("api/passport/register")
    @FormUrlEncoded
    Observable<BaseModel<LoginModel>> register(@Field("code") String code,
                                               @Field("name") String name,
                                               @Field("account") String account,
                                               @Field("password") String password);


    /**
     * user_id is sent as a query parameter and selects whose dashboard is returned.
     */
    @GET("api/my/client-dashboard")
    Observable<BaseModel<UserModel>> getUserDashboard(@Query("user_id") String user_id);

    @GET("api/my/check")
    Observable<BaseModel<CheckModel>> getCheckStatus();

    @POST("api/passport/send-quick-login-code")
    @FormUrlEncoded
    Observable<BaseModel> sendQuickLoginCode(@Field("account") String account);

    @GET("api/passport/logout")
    Observable<BaseModel> logout();

    /**
     * Sends the client's version string; the reply's UpdateModel carries the version, force and
     * show flags.
     */
    @GET("api/init/version")
    Observable<BaseModel<UpdateModel>> checkVersion(@Query("version") String version);

    @GET("api/post/get-detail")
    Observable<BaseModel<AudioModelFromServer>> getPostDetail(@Query("post_id") String post_id);

    /**
     * Like and unlike post only the post id and type just the envelope of the reply.
     */
    @POST("api/post/like")
    @FormUrlEncoded
    Observable<BaseModel> likePost(@Field("post_id") String post_id);

    @POST("api/post/unlike")
    @FormUrlEncoded
    Observable<BaseModel> unlikePost(@Field("post_id") String post_id);
}

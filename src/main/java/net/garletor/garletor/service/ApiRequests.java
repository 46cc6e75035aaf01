/*
 * Wraps each backend call from the service returned by ApiClient.getInstance() in a static helper
 * that always has the same shape. It takes the request, subscribes on the RxJava IO scheduler so
 * the network work leaves the calling thread, switches to the Android main thread with observeOn,
 * and hands every event to the caller's BaseObserver. The class keeps no state and returns
 * nothing, so results, errors and completion reach the caller only through that observer.
 * Arguments pass through in the order given, and several helpers have a different name from the
 * service method they call.
 */
package net.garletor.garletor.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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
import net.garletor.garletor.network.ApiClient;
import net.garletor.garletor.network.BaseObserver;

public class ApiRequests {

    /**
     * The order matters: subscribeOn moves the request off the caller's thread, and observeOn then
     * delivers the observer's callbacks on the main thread, so they may update views directly.
     * Every helper below repeats this chain.
     */
    public static void login(String username, String password, BaseObserver<BaseModel<LoginModel>> observer){
        ApiClient.getInstance().getApiService().login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * All three arguments pass through as strings unchanged; nothing here checks or converts
     * them, so null or empty values reach the service as given.
     */
    public static void findList(String page, String type, String categoryId, BaseObserver<BaseModel<FindListModel>> observer){
        // Maps to the service's getCreatorList, keeping page, type and categoryId in that order.
        ApiClient.getInstance().getApiService().getCreatorList(page, type, categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Maps to getMessageList, with the page string as its only argument.
     */
    public static void getMessages(String page, BaseObserver<BaseModel<MessageListModel>> observer){
        ApiClient.getInstance().getApiService().getMessageList(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Maps to getUserDashboard for the given userId.
     */
    public static void getUser(String userId, BaseObserver<BaseModel<UserModel>> observer){
        ApiClient.getInstance().getApiService().getUserDashboard(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes only an observer, so the service call receives no argument from this helper.
     */
    public static void getProfile(BaseObserver<BaseModel<ProfileModel>> observer){
        ApiClient.getInstance().getApiService().getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getCategories(BaseObserver<BaseModel<CategoryListModel>> observer){
        ApiClient.getInstance().getApiService().getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void getCheck(BaseObserver<BaseModel<CheckModel>> observer){
        ApiClient.getInstance().getApiService().getCheckStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Typed as raw BaseModel, so the observer gets no typed payload. register takes the same name,
     * account and password plus a code.
     */
    public static void sendVerifyCode(String name, String account, String password, BaseObserver<BaseModel> observer){
        ApiClient.getInstance().getApiService().sendVerifyCode(name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void register(String code, String name,String account, String password, BaseObserver<BaseModel<LoginModel>> observer){
        ApiClient.getInstance().getApiService().register(code, name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * sendQuickLoginCode and signIn share the account argument. signIn adds the code and maps to
     * quickLogin.
     */
    public static void sendQuickLoginCode(String account, BaseObserver<BaseModel> observer){
        ApiClient.getInstance().getApiService().sendQuickLoginCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void signIn(String code, String account, BaseObserver<BaseModel<LoginModel>> observer){
        ApiClient.getInstance().getApiService().quickLogin(code, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Maps to checkVersion and forwards the version string exactly as received.
     */
    public static void fetchUpdate(String version, BaseObserver<BaseModel<UpdateModel>> observer){
        ApiClient.getInstance().getApiService().checkVersion(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Maps to getPostDetail, with id passed as the post identifier.
     */
    public static void getAudio(String id, BaseObserver<BaseModel<AudioModelFromServer>> observer){
        ApiClient.getInstance().getApiService().getPostDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * likePost and unlikePost each take only the post id and a raw BaseModel observer.
     */
    public static void likePost(String postId, BaseObserver<BaseModel> observer){
        ApiClient.getInstance().getApiService().likePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void unlikePost(String postId, BaseObserver<BaseModel> observer){
        ApiClient.getInstance().getApiService().unlikePost(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends no argument and delivers only an untyped BaseModel to the observer.
     */
    public static void logout(BaseObserver<BaseModel> observer){
        ApiClient.getInstance().getApiService().logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}

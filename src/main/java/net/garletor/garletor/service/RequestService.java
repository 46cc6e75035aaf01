/*
 * Static entry points for the app's server calls: each method takes its request arguments plus a
 * BaseObserver, asks RetrofitFactory.getInstence().API() for the matching call and subscribes the
 * observer to it. Every chain subscribes on the RxJava IO scheduler, so the network work starts
 * off the UI thread, and observes on the Android main thread, so observer callbacks may touch
 * views directly. Arguments reach the API method unchanged and in the same order, except in onekey
 * and onekeyBind, which prepend a fixed string. Nothing is returned and no subscription is kept,
 * so callers get results, and can cancel, only through the observer they pass.
 */
package net.garletor.garletor.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import net.garletor.garletor.http.BaseObserver;
import net.garletor.garletor.http.RetrofitFactory;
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

/**
 * Holds no state; the methods share nothing but the chain shape, so one can be called without any
 * other having run first.
 */
public class RequestService {
    /**
     * Account and password are forwarded exactly as given, with no trimming or empty check, and a
     * typed LoginModel payload comes back.
     */
    public static void login(String account, String password, BaseObserver<BaseModel<LoginModel>> observer) {
        // subscribeOn(Schedulers.io()) moves the subscription, and with it the start of the
        // request, onto the IO pool; observeOn(AndroidSchedulers.mainThread()) hands every
        // callback to the UI thread, which is why observers may update views.
        RetrofitFactory
                .getInstence()
                .API()
                .login(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * page, type and category_id are all strings and go through untouched; no paging arithmetic or
     * validation happens here, so an empty or null page is forwarded as is.
     */
    public static void creatorList(String page, String type, String category_id, BaseObserver<BaseModel<FindListModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .creatorList(page, type, category_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same pattern with a single page string, forwarded without checks.
     */
    public static void messageList(String page, BaseObserver<BaseModel<MessageListModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .messageList(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches one user by user_id and delivers a UserModel payload.
     */
    public static void userInfo(String user_id, BaseObserver<BaseModel<UserModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .userInfo(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes no arguments, so which profile is read is not decided by this method.
     */
    public static void getProfile(BaseObserver<BaseModel<ProfileModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .getProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Argument-free list fetch whose payload is a CategoryListModel.
     */
    public static void getCategoryList(BaseObserver<BaseModel<CategoryListModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Argument-free request answered with a CheckModel payload.
     */
    public static void getCheck(BaseObserver<BaseModel<CheckModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .getCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Takes a raw BaseModel observer, so only the response envelope is typed; name, account and
     * password are forwarded in that order.
     */
    public static void registvalidate(String name, String account, String password, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .registvalidate(name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same fields as registvalidate plus a leading code argument, answered with a LoginModel
     * payload.
     */
    public static void regist(String code, String name, String account, String password, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .regist(code, name, account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends only the account; the raw BaseModel observer carries no typed data.
     */
    public static void quickloginvalidate(String account, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .quickloginvalidate(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * code comes before account in the forwarded call, matching this method's parameter order.
     */
    public static void quicklogin(String code, String account, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .quicklogin(code, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The caller builds version itself; UpdateService passes the version name, not a numeric
     * code.
     */
    public static void checkUpdate(String version, BaseObserver<BaseModel<UpdateModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .checkUpdate(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Looks up one post by post_id and delivers an AudioModelFromServer payload.
     */
    public static void getAudioDetail(String post_id, BaseObserver<BaseModel<AudioModelFromServer>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .getAudioDetail(post_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Like and unlike are separate calls taking the same post_id; neither returns typed data, so
     * any on-screen like state has to be changed by the observer.
     */
    public static void audioLike(String post_id, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .audioLike(post_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public static void audioUnLike(String post_id, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .audioUnLike(post_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only issues the request; it clears no local state itself.
     */
    public static void logout(BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The first argument is always the fixed string "1", which callers cannot change; only the
     * login token varies.
     */
    public static void onekey(String loginToken, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .onekey("1", loginToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same fixed first argument and token shape as onekey, sent through the API's onekeyBind call
     * instead.
     */
    public static void onekeyBind(String loginToken, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .onekeyBind("1", loginToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Argument-free fetch delivering a PushChannlesListModel payload.
     */
    public static void getPushChannels(BaseObserver<BaseModel<PushChannlesListModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .getPushChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Forwards a single code string; the reply is a LoginModel, like the other login calls.
     */
    public static void wxLogin(String code, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .wxLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Forwards the access_token string unchanged and receives a LoginModel.
     */
    public static void qqLogin(String access_token, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .qqLogin(access_token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends only the account and expects no typed payload back.
     */
    public static void quickVerifyCode(String account, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .quickVerifyCode(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Forwards code then account, as in quicklogin, but through the API's bindlogin call.
     */
    public static void bindlogin(String code, String account, BaseObserver<BaseModel<LoginModel>> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .bindlogin(code, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Both name and avatar are sent on every call; null or empty values are not filtered here.
     */
    public static void editBasic(String name, String avatar, BaseObserver<BaseModel> observer) {
        RetrofitFactory
                .getInstence()
                .API()
                .editBasic(name, avatar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}

/*
 * Adapts an RxJava Observer into start, end, success, API-error and failure callbacks for
 * subclasses. onSubscribe calls onRequestStart, and both onNext and onError call onRequestEnd
 * before anything else. onNext either reads a ResponseBody into text and parses it as BaseModel,
 * or takes a BaseModel as is. Code ec 200 goes to onStrReturn or onSuccees, 40101 posts a
 * TokenErrorModel on the default EventBus, and any other code goes to onApiError. Any other value
 * type reaches onFail with a null error.
 */
package net.garletor.garletor.http;

import android.accounts.NetworkErrorException;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import net.garletor.garletor.model.BaseModel;
import net.garletor.garletor.model.TokenErrorModel;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseObserver<T> implements Observer<T> {
    private int successCode = 200;//应该只有200 算成功
    /**
     * Token expiry is only posted to the event bus; no subclass callback runs for it.
     */
    private int tokenErrorCode = 40101;//登陆过期

    @Override
    public void onSubscribe(Disposable d) {
        onRequestStart(d);//请求前 可以显示loading
    }

    @Override
    public void onNext(T t) {
        onRequestEnd();//api结束 取消loading
        try {
            if (t instanceof ResponseBody) {
                Gson gson = new Gson();
                // bytes() reads the whole body into memory, and the text is built with the
                // platform default charset.
                String str = new String(((ResponseBody) t).bytes());
                // 尝试解析为标准JSON格式
                BaseModel baseModel = gson.fromJson(str, BaseModel.class);
                // Any exception from reading, parsing or a callback, including a null parse result
                // here, ends in the catch below and reaches onFail.
                if (baseModel.ec == successCode) {
                    onStrReturn(str);
                    //成功
                } else if (baseModel.ec == tokenErrorCode) {
                    //登陆过期
                    EventBus.getDefault().post(new TokenErrorModel());
                } else {
                    onApiError(baseModel.ec, baseModel.em);//失败
                }
            } else if (t instanceof BaseModel) {
                BaseModel baseModel = (BaseModel) t;
                if (baseModel.ec == successCode) {
                    onSuccees(t);
                    //成功
                } else if (baseModel.ec == tokenErrorCode) {
                    //登陆过期
                    EventBus.getDefault().post(new TokenErrorModel());
                } else {
                    onApiError(baseModel.ec, baseModel.em);//失败
                }
            } else {
                onFail(null, false);
            }
        } catch (Exception e) {
            // onFail can itself throw, so it is wrapped again and its exception is only printed.
            try {
                e.printStackTrace();
                onFail(e, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        onRequestEnd();//api结束 取消loading
        try {
            // These connection, timeout and host lookup failures are flagged as network errors;
            // every other throwable gets false.
            if (e instanceof ConnectException || e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof NetworkErrorException || e instanceof UnknownHostException) {
                onFail(e, true);
            } else {
                onFail(e, false);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onComplete() {

    }

    protected void onStrReturn(String result) throws Exception {

    }

    protected void onRequestStart(Disposable d) {

    }

    protected void onRequestEnd() {

    }

    //成功返回
    protected abstract void onSuccees(T baseModel) throws Exception;

    //返回异常
    protected abstract void onApiError(int errorCode, String errorMsg) throws Exception;

    //访问失败 如网络
    protected abstract void onFail(Throwable e, boolean isNetworkError) throws Exception;
}

/*
 * Turns an API response into a subclass callback based on its ec code. A raw ResponseBody is read
 * and parsed as JSON; a BaseModel is checked directly. Code 200 goes to onRawSuccess or onSuccess.
 * Code 40101 posts a TokenErrorModel on the default EventBus and calls no callback. Other codes go
 * to onServerError with em. Stream errors go to onException, flagged as network errors for
 * connection, timeout and unknown-host failures.
 */
package net.garletor.garletor.network;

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

public abstract class BaseObserver<T>  implements Observer<T>{

    private int successCode = 200;
    private int tokenErrorCode = 40101;

    @Override
    public void onSubscribe(Disposable disposable) {
        onSubscribed(disposable);
    }

    @Override
    public void onNext(T t) {
        // Runs before both onNext and onError handling, so a subclass override sees every outcome.
        onResponseStart();
        try{
            if(t instanceof ResponseBody){
                Gson gson = new Gson();
                // bytes() reads the whole body into memory, and the string is decoded with the
                // platform default charset.
                String responseString = new String(((ResponseBody) t).bytes());
                BaseModel baseModel = gson.fromJson(responseString, BaseModel.class);

                if(baseModel.ec == successCode){
                    // Raw bodies get the unparsed JSON text here, not onSuccess. onRawSuccess does
                    // nothing by default, so a subclass receiving ResponseBody must override it.
                    onRawSuccess(responseString);
                }else if(baseModel.ec == tokenErrorCode){
                    EventBus.getDefault().post(new TokenErrorModel());
                }else{
                    onServerError(baseModel.ec, baseModel.em);
                }
            }else if(t instanceof BaseModel){
                BaseModel baseModel = (BaseModel)t;
                if(baseModel.ec == successCode){
                    onSuccess(t);
                }else if(baseModel.ec == tokenErrorCode){
                    EventBus.getDefault().post(new TokenErrorModel());
                }else{
                    onServerError(baseModel.ec, baseModel.em);
                }
            }else{
                // Any other item type is reported as a non-network exception with a null
                // throwable.
                onException(null, false);
            }
        }catch (Exception e){
            // Exceptions from parsing or from a subclass callback end here. If onException itself
            // throws, the exception is only printed, so nothing escapes onNext.
            try {
                e.printStackTrace();
                onException(e, false);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        onResponseStart();
        try {
            final boolean isNetwork =
                    (e instanceof ConnectException
                            || e instanceof TimeoutException
                            || e instanceof SocketTimeoutException
                            || e instanceof NetworkErrorException
                            || e instanceof UnknownHostException);
            onException(e, isNetwork);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }

    @Override
    public void onComplete() {

    }

    protected void onResponseStart(){}

    protected abstract void onSuccess(T t) throws Exception;
    protected void onRawSuccess(String str) throws Exception{};
    protected abstract void onServerError(int ec, String em) throws Exception;
    protected abstract void onException(Throwable t, boolean isNetwork) throws Exception;
    protected void onSubscribed(Disposable d){};

}

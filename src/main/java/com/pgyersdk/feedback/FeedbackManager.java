/*
 * Keeps one process-wide FeedbackManager that Builder.build creates and getInstance returns;
 * calling getInstance before any build throws IllegalArgumentException. The Builder gathers
 * height, show type, extras and a height flag for the private constructor, which turns the extras
 * into JSON text and picks one of two FeedbackPresenter constructors. Its other setters write at
 * once into static settings of FeedbackConfig, FeedbackActivity and FeedbackView, skipping values
 * Validator.isNotEmpty rejects, so they take effect even without build. show and dismiss do
 * nothing until Validator reports the SDK initialized.
 */
package com.pgyersdk.feedback;

import com.pgyersdk.feedback.settings.FeedbackConfig;
import com.pgyersdk.util.Validator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Entry point of the feedback feature.<br>
 * <br>
 * Create the instance with {@link Builder} before calling {@link #getInstance()}.<br>
 */
public class FeedbackManager {

    public enum ShowType {
        ACTIVITY_TYPE, DIALOG_TYPE
    }

    private FeedbackPresenter presenter;

    /**
     * Each build replaces the previous instance and its presenter.
     */
    private static FeedbackManager instance;

    public static FeedbackManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("Please getInstance() of PgyerFeedbackManager before use this builder ");
        } else {
            return instance;
        }
    }

    public void show() {
        if (!Validator.isInitialized()) {
            return;
        }
        presenter.show();
    }

    public void dismiss() {
        if (!Validator.isInitialized()) {
            return;
        }
        presenter.dismiss();
    }

    /**
     * Package-private so FeedbackActivity and the shake trigger can reach the presenter through
     * getInstance.
     */
    FeedbackPresenter getPresenter() {
        return presenter;
    }

    /**
     * Extras become one JSON object string, for example {"k": "v"} gives {"k":"v"}; when
     * heightEnabled is false the height is not passed at all.
     */
    private FeedbackManager(int height, ShowType showType, Map<String, String> extras, boolean heightEnabled) {
        if (heightEnabled) {
            presenter = new FeedbackPresenter(height, showType, new JSONObject(extras).toString());
        } else {
            presenter = new FeedbackPresenter(showType, new JSONObject(extras).toString());
        }
    }

    public static class Builder {

        /**
         * Defaults are a height of 950, dialog display and the height turned on.
         */
        private int height = 950;
        private ShowType showType = ShowType.DIALOG_TYPE;
        private HashMap<String, String> extras = new HashMap<String, String>();
        private boolean heightEnabled = true;

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setShowType(ShowType showType) {
            this.showType = showType;
            return this;
        }

        public Builder setUserId(String userId) {
            // A null or empty id leaves any earlier stored id unchanged.
            if (Validator.isNotEmpty(userId)) {
                FeedbackConfig.setUserId(userId);
            }
            return this;
        }

        public Builder putExtra(String name, String value) {
            // A repeated name overwrites the earlier value, so only the last one reaches the JSON.
            extras.put(name, value);
            return this;
        }

        public Builder setHeightEnabled(boolean heightEnabled) {
            this.heightEnabled = heightEnabled;
            return this;
        }

        /**
         * 创建 FeedbackManager 实例 <br>
         */
        public FeedbackManager build() {
            // Stores the instance globally as well, which is what getInstance returns.
            instance = new FeedbackManager(height, showType, extras, heightEnabled);
            return instance;
        }

        public Builder setUserName(String userName) {
            if (Validator.isNotEmpty(userName)) {
                FeedbackConfig.setUserName(userName);
            }
            return this;
        }

        public Builder enableTranslucentStatusBar(boolean enable) {
            // Not validated; takes effect at the next FeedbackActivity creation.
            FeedbackActivity.setTranslucentStatusBar(enable);
            return this;
        }

        public Builder setStatusBarColor(String colorStr) {
            if (Validator.isNotEmpty(colorStr)) {
                // Sets both the default and the current bar color in FeedbackView.
                FeedbackActivity.setStatusBarColor(colorStr);
            }
            return this;
        }

        public Builder setTitle(String title) {
            if (Validator.isNotEmpty(title)) {
                FeedbackActivity.setTitle(title);
            }
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            if (Validator.isNotEmpty(subtitle)) {
                FeedbackActivity.setSubtitle(subtitle);
            }
            return this;
        }
    }
}

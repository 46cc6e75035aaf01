package net.garletor.garletor.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

/**
 * Base of the player fragments. Fields annotated with {@link Bind} are filled from the view
 * returned by onCreateView once onActivityCreated runs, so subclasses use them after calling
 * super.onActivityCreated.
 */
public class BaseFragment extends Fragment {
    protected Handler handler;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        setListener();
    }

    /**
     * Called from every onStart.
     */
    protected void setListener() {
    }

    /**
     * Walks from the concrete class up to BaseFragment. A missing id leaves the field null.
     */
    private void bindViews() {
        View root = getView();
        if (root == null) {
            return;
        }
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, root.findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot bind field " + field.getName(), e);
                }
            }
        }
    }
}

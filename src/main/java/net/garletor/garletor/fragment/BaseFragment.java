package net.garletor.garletor.fragment;

import androidx.fragment.app.Fragment;

/**
 * Common base for the app's fragments; it passes the pager's visible hint on to
 * onUserVisibilityChanged.
 */
public class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onUserVisibilityChanged(isVisibleToUser);
    }

    public void onUserVisibilityChanged(boolean visible) {
    }
}

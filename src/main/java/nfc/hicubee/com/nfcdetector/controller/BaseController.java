/*
 * Base for screen controllers that wrap a host object and reach views, resources and the activity
 * through it. The host can be an activity, a fragment, a view, a dialog or another controller. The
 * constructor runs four abstract hooks in a fixed order, so subclasses do all their wiring during
 * construction. Lifecycle callbacks default to empty bodies. Every lookup dispatches on the host's
 * runtime type, and a nested controller delegates to its parent until a real Android host is
 * reached.
 */
package nfc.hicubee.com.nfcdetector.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nfc.hicubee.com.nfcdetector.Lifecycle;
import nfc.hicubee.com.nfcdetector.utils.BaseUtils;
import nfc.hicubee.com.nfcdetector.utils.ToastUtil;

public abstract  class BaseController<T> implements Lifecycle {
    /**
     * Host given to the constructor. Its runtime type decides every lookup below, and it must be
     * one of the types checked there or the lookup throws RuntimeException.
     */
    protected T mContext;

    public BaseController(T context) {
        mContext = context;
        // These hooks run inside the super constructor, before subclass field initializers, so a
        // subclass field set here must carry no initializer or it would be reset afterwards. Views
        // are found first so that listeners and view setup can use them.
        findViews();
        initListeners();
        initViews();
        init();
    }

    /**
     * Resolves an id through the host. Fragments search their root view, which is null until the
     * fragment's view is created. The cast to V is unchecked, so a wrong type fails with
     * ClassCastException at the caller's assignment.
     */
    public <V extends View> V findViewById(int id) {
        View view;
        if (mContext instanceof BaseController) {
            view = ((BaseController) mContext).findViewById(id);
        } else if (mContext instanceof Activity) {
            view = ((Activity) mContext).findViewById(id);
        } else if (mContext instanceof android.app.Fragment) {
            view = ((Fragment) mContext).getView().findViewById(id);
        } else if (mContext instanceof android.support.v4.app.Fragment) {
            view = ((android.support.v4.app.Fragment) mContext).getView().findViewById(id);
        } else if (mContext instanceof View) {
            view = ((View) mContext).findViewById(id);
        } else if (mContext instanceof Dialog) {
            view = ((Dialog) mContext).findViewById(id);
        } else {
            throw new RuntimeException("context can just be activity(In Activity) / view(In fragment) / Dialog(In Dialog)!");
        }
        return (V) view;
    }
    /**
     * 初始化所有控件
     */
    protected abstract void findViews();

    /**
     * 初始化所有组件相关设置
     */
    protected abstract void initListeners();

    /**
     * 初始化所有控件相关设置
     */
    protected abstract void initViews();

    /**
     * 初始化初始化数据
     */
    protected abstract void init();

    /**
     * The onStart, onStop and onDestroy bodies are marked CallSuper, so overrides must call them;
     * onResume is not marked.
     */
    @Override
    @CallSuper
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    @CallSuper
    public void onStop() {

    }

    @Override
    @CallSuper
    public void onDestroy() {

    }

    public int getColor(int id) {
        return ContextCompat.getColor(getOwnContext(), id);
    }

    public String getString(int id) {
        return getOwnContext().getString(id);
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getOwnContext(), id);
    }

    public int getDimensionPixelSize(int id) {
        return getOwnContext().getResources().getDimensionPixelSize(id);
    }

    public ViewGroup.LayoutParams getLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public RelativeLayout.LayoutParams getRelativeLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public LinearLayout.LayoutParams getLineaLayoutLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public ViewGroup.MarginLayoutParams getMarginLayoutParams(int width, int height) {
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    public T getContext() {
        return mContext;
    }

    /**
     * Overload that returns a TextView's current text rather than a resource string.
     */
    public String getString(TextView view) {
        return view.getText().toString();
    }

    /**
     * Uses the same dispatch as findViewById but returns a Context. Fragments give their activity,
     * which is null while detached; views and dialogs give their own context.
     */
    public Context getOwnContext() {
        Context context;
        if (mContext instanceof BaseController) {
            context = ((BaseController) mContext).getOwnContext();
        } else if (mContext instanceof Activity) {
            context = (Activity) mContext;
        } else if (mContext instanceof android.app.Fragment) {
            context = ((Fragment) mContext).getActivity();
        } else if (mContext instanceof android.support.v4.app.Fragment) {
            context = ((android.support.v4.app.Fragment) mContext).getActivity();
        } else if (mContext instanceof View) {
            context = ((View) mContext).getContext();
        } else if (mContext instanceof Dialog) {
            context = ((Dialog) mContext).getContext();
        } else {
            throw new RuntimeException("context can just be activity(In Activity) / view(In fragment) / Dialog(In Dialog)!");
        }
        return context;
    }
    /**
     * For a View host, the view's context must itself be an Activity or the cast throws
     * ClassCastException. A Dialog host returns null unless an owner activity was set.
     */
    public Activity getActivity() {
        Activity activity;
        if (mContext instanceof BaseController) {
            activity = ((BaseController) mContext).getActivity();
        } else if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        } else if (mContext instanceof android.app.Fragment) {
            activity = ((Fragment) mContext).getActivity();
        } else if (mContext instanceof android.support.v4.app.Fragment) {
            activity = ((android.support.v4.app.Fragment) mContext).getActivity();
        } else if (mContext instanceof View) {
            activity = (Activity) ((View) mContext).getContext();
        } else if (mContext instanceof Dialog) {
            activity = ((Dialog) mContext).getOwnerActivity();
        } else {
            throw new RuntimeException("context can just be activity(In Activity) / view(In fragment) / Dialog(In Dialog)!");
        }
        return activity;
    }

    public int dip2px(int dpValue){
        return BaseUtils.dip2px(dpValue);
    }

    public int px2dip(int pxValue){
        return BaseUtils.px2dip(pxValue);
    }

    public boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * A null view counts as empty, as does empty text.
     */
    public boolean isEmpty(TextView view) {
        return (view == null) || isEmpty(view.getText().toString());
    }

    public void showToast(String tip) {
        ToastUtil.showToast(tip);
    }

    /**
     * Screen size is measured through getActivity, so the same host rules apply here.
     */
    public int getScreenWidth() {
        return BaseUtils.getWidth(getActivity());
    }

    public int getScreenHeight() {
        return BaseUtils.getHeight(getActivity());
    }

}

/*
 * Swaps Fragment screens inside the container R.id.ll_main of one host, using the Fragment's class
 * name (or a separate tag) as its FragmentManager tag so that a later call can find the same
 * instance again. The replace methods swap the container's content, optionally onto the back stack
 * and with custom animations, while the show methods hide the previous fragment and add or show
 * the next, so hidden instances keep their state. Every switch records the new tag in currentTag,
 * which the next call uses to decide what to hide and what to log to Analyser. Each transaction is
 * committed allowing state loss and then executed at once.
 */
package com.valsaro.minebex.utils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.minebex.common.analyse.Analyser;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.base.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于在Activity或Fragment内复用所有Fragment界面<br>
 * 每种Fragment只维持唯一实例，并用该实例替换显示的Fragment
 */
public class FragmentSwitcher {

    /**
     * Taken from the host in the constructor and used for every lookup and transaction; an
     * activity host gives its support manager and a fragment host gives its child manager.
     */
    private FragmentManager fragmentManager;

    /**
     * Tag of the fragment last shown or replaced in; null before the first switch and after
     * detachCurrentFragment or clearAllFragments.
     */
    private String currentTag;

    public FragmentSwitcher(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public FragmentSwitcher(Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    public void replaceFragment(String tag, Bundle args) {
        // An existing fragment under this tag is reused as it is, so args only reach a newly
        // created instance.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // The tag doubles as the fully qualified Fragment class name given to instantiate.
            fragment = Fragment.instantiate(AppGlobals.getApplication(), tag, args);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.ll_main, fragment, tag);
        // Analytics fire only when switching from one tag to a different one. Each name is cut
        // after its last dot: "com.a.HomeFragment" gives "HomeFragment", and a name with no dot is
        // kept whole because lastIndexOf returns -1.
        if (currentTag != null && !TextUtils.equals(currentTag, tag)) {
            Analyser.peekInstance().onPageStart(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            Analyser.peekInstance().onEventEnd(tag.substring(tag.lastIndexOf(".") + 1));
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
        // Running the commit now means findFragmentByTag on the very next call already sees this
        // fragment.
        fragmentManager.executePendingTransactions();
    }

    public void replaceFragmentWithBackStack(boolean backStack, String tag, Bundle args) {
        // A new instance is always created here, even if one with this tag exists.
        Fragment fragment = Fragment.instantiate(AppGlobals.getApplication(), tag, args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.ll_main, fragment, tag);
        if (backStack) {
            // A null entry name means getBackStackEntryName returns null for entries pushed here.
            ft.addToBackStack(null);
        }
        if (currentTag != null && !TextUtils.equals(currentTag, tag)) {
            Analyser.peekInstance().onPageStart(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            Analyser.peekInstance().onEventEnd(tag.substring(tag.lastIndexOf(".") + 1));
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Fragment的切换是否会记录到BackStack中
     *
     * @param backStack
     * @param tag
     * @param args
     */
    public void replaceFragmentWithAnimation(boolean backStack, String tag, Bundle args, int enter, int exit, int popEnter, int popExit) {
        Fragment fragment = Fragment.instantiate(AppGlobals.getApplication(), tag, args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Animations are set before replace so they apply to this replace operation.
        ft.setCustomAnimations(enter, exit, popEnter, popExit);
        ft.replace(R.id.ll_main, fragment, tag);
        if (backStack) {
            ft.addToBackStack(null);
        }

        if (currentTag != null && !TextUtils.equals(currentTag, tag)) {
            Analyser.peekInstance().onPageStart(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            Analyser.peekInstance().onEventEnd(tag.substring(tag.lastIndexOf(".") + 1));
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Fragment的切换能记录到BackStack中
     *
     * @param tag
     * @param args
     * @param enter
     * @param exit
     * @param popEnter
     * @param popExit
     */
    public void replaceFragmentWithAnimationAndBackStack(String tag, Bundle args, int enter, int exit, int popEnter, int popExit){
        replaceFragmentWithAnimationOptionalBackStack(true, tag, args, enter, exit, popEnter, popExit);
    }

    public void replaceFragmentWithAnimationOptionalBackStack(boolean backStack, String tag, Bundle args, int enter, int exit, int popEnter, int popExit){
        // Unlike the other animated variant, this one reuses an existing instance found by tag.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(AppGlobals.getApplication(), tag, args);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(enter, exit, popEnter, popExit);
        ft.replace(R.id.ll_main, fragment, tag);
        if (backStack){
            // The entry is named with the tag, which getBackStackEntryName can later return.
            ft.addToBackStack(tag);
        }
        if (currentTag != null && !TextUtils.equals(currentTag, tag)) {
            Analyser.peekInstance().onPageStart(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            Analyser.peekInstance().onEventEnd(tag.substring(tag.lastIndexOf(".") + 1));
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * 隐藏Fragment进行复用，如果是界面是Fragment需打点，Fragment用来复用的，不用打点
     *
     * @param tag
     * @param args
     */
    public void showFragment(String tag, Bundle args) {
        showOrAddFragment(tag, args, true);
    }

    /**
     * 隐藏Fragment进行复用，如果是界面是Fragment需打点，Fragment用来复用的，不用打点
     *
     * @param tag
     * @param args
     */
    public void showOrAddFragment(String tag, Bundle args, boolean analyse) {
        // Asking for the fragment already current does nothing: no transaction and no analytics.
        if (currentTag != null && TextUtils.equals(currentTag, tag)) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previous = currentTag != null ? fragmentManager.findFragmentByTag(currentTag) : null;
        if (previous != null) {
            // The previous fragment is only hidden, not removed, so its view and state survive for
            // a later show.
            ft.hide(previous);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(AppGlobals.getApplication(), tag, args);
            // A new fragment is added rather than replacing the container, so fragments already
            // hidden there stay in place.
            ft.add(R.id.ll_main, fragment, tag);
        } else {
            ft.show(fragment);
        }
        if (currentTag != null) {
            Analyser.peekInstance().onPageStart(currentTag.substring(currentTag.lastIndexOf(".") + 1));
            // onPageStart for the previous tag runs on every switch after the first; analyse only
            // controls the onEventEnd call for the new tag.
            if (analyse) {
                Analyser.peekInstance().onEventEnd(tag.substring(tag.lastIndexOf(".") + 1));
            }
        }
        currentTag = tag;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * tag names the tab and fragmentName is the class to instantiate, so several tabs can each
     * hold their own instance of one Fragment class.
     */
    public void showTabFragment(String tag, String fragmentName, Bundle args) {
        if (currentTag != null && TextUtils.equals(currentTag, tag)) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previous = currentTag != null ? fragmentManager.findFragmentByTag(currentTag) : null;
        if (previous != null) {
            ft.hide(previous);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(AppGlobals.getApplication(), fragmentName, args);
            ft.add(R.id.ll_main, fragment, tag);
        } else {
            ft.show(fragment);
        }

        // The page_tab_show event is logged on every real switch, including the first; page is the
        // class name after its last dot, for example "TabFragment" from "com.a.TabFragment".
        Map<String, Object> map = new HashMap<>();
        map.put("page", fragmentName.substring(fragmentName.lastIndexOf(".") + 1));
        map.put("tab", tag);

        if (currentTag != null) {
            // The source keys are added only when a tab was shown before.
            String sourceName = previous != null ? previous.getClass().getName() : "";
            map.put("source_page", sourceName.substring(sourceName.lastIndexOf(".") + 1));
            map.put("source_tab", currentTag);
        }
        Analyser.peekInstance().onEventWithParams("page_tab_show", map);
        currentTag = tag;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * currentTag is left unchanged here, even when the removed fragment is the current one.
     */
    public void removeFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public void detachCurrentFragment() {
        if (currentTag == null) {
            return;
        }

        // Nothing happens if no fragment is registered under the current tag.
        if (fragmentManager.findFragmentByTag(currentTag) == null) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.detach(fragmentManager.findFragmentByTag(currentTag));
        // Clearing the tag means the next show call hides nothing and logs no previous page.
        currentTag = null;
        ft.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public int getBackStackCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Index must lie in the range from zero to below getBackStackCount.
     */
    public String getBackStackEntryName(int Index){
        return fragmentManager.getBackStackEntryAt(Index).getName();
    }

    public void clearAllFragments() {
        currentTag = null;
        // getFragments lists every fragment this manager holds, hidden ones included, and each is
        // both removed and detached in one transaction.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentList) {
            transaction.remove(fragment);
            transaction.detach(fragment);
        }
        // commitNow runs the transaction synchronously instead of queuing it and then executing
        // the pending queue.
        transaction.commitNowAllowingStateLoss();
    }
}

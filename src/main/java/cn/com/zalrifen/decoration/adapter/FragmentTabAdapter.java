/*
 * Switches fragments inside one container as the user checks buttons in a RadioGroup, with each
 * RadioButton matched in order to one fragment in the list. Fragments are added lazily the first
 * time their tab is chosen, then shown or hidden with a slide animation whose direction depends on
 * whether the new index is above or below currentTab. The adapter registers itself as the group's
 * listener, and setIsCanChange can detach it. The constructor that takes no list leaves the group
 * without a listener and fragments null, so setFragments must run before any tab switch has an
 * effect.
 */
package cn.com.zalrifen.decoration.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.fragment.BaseFragment;
import cn.com.zalrifen.decoration.fragment.MapViewByGaoDeFragment;
import cn.com.zalrifen.utils.ELog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于放置Fragment的适配器，包含fragment的位置移动
 */
public class FragmentTabAdapter<T extends Fragment> implements RadioGroup.OnCheckedChangeListener {

    private List<T> fragments; // 一个tab页面对应一个Fragment
    private RadioGroup rgs; // 用于切换tab
    private FragmentManager fragmentManager; // Fragment所属的Activity
    private int fragmentContentId; // Activity中所属的Fragment容器
    /**
     * Index into fragments; getCurrentFragment and the animation direction both read it, and
     * showTab writes it.
     */
    private int currentTab; // 当前Tab页面索引
    private  OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;


    /**
     * Replaces the list, marks index show as current, adds that fragment if it is not yet added,
     * and then attaches the listener.
     */
    public void setFragments(ArrayList<T> fragments,int show) {
		this.fragments = fragments;
		currentTab = show; // 新列表中显示的tab即为当前tab
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Adding a fragment twice would throw, so already-added fragments are skipped and no
		// transaction is committed.
		if(!fragments.get(show).isAdded()){ // 先判断是否被add过
			if(fragments.get(show) instanceof BaseFragment){
				// A BaseFragment is tagged with its own tag; any other fragment is tagged with its
				// index as text.
				ft.add(fragmentContentId, fragments.get(show),((BaseFragment) fragments.get(show)).getFragmentTag());
			}else{
				ft.add(fragmentContentId, fragments.get(show),show+"");
			}
            ft.addToBackStack(show+"");
			
			ft.commit();
		}
		setIsCanChange(true);
	}

    /**
     * 用于让调用者传递除了fragment以外的其他信息
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
        }
    }

    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<T> fragments, FrameLayout frameLayout,RadioGroup rgs) {
        this(fragmentManager, fragments, frameLayout.getId(),rgs);
    }

    public FragmentTabAdapter(FragmentManager fragmentManager,FrameLayout frameLayout,RadioGroup rgs) {
        this(fragmentManager, frameLayout.getId(),rgs);
    }

    /**
     * This constructor neither adds a fragment nor attaches the listener; setFragments does both.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager,int fragmentContentId,RadioGroup rgs){
    	this.rgs=rgs;
    	this.fragmentManager = fragmentManager;
        this.fragmentContentId = fragmentContentId;
    }

	public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<T> fragments, int fragmentContentId,RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentManager = fragmentManager;
		this.fragmentContentId = fragmentContentId;

		// 默认显示第一页
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The first fragment is the default visible tab, so the list must hold at least one
		// element here.
		if(!fragments.get(0).isAdded()){ // 先判断是否被add过
			if(fragments.get(0) instanceof BaseFragment){
				ft.add(fragmentContentId, fragments.get(0),((BaseFragment) fragments.get(0)).getFragmentTag());
			}else{
				ft.add(fragmentContentId, fragments.get(0),"0");
			}
			ft.addToBackStack("0");
			
			ft.commitAllowingStateLoss();
		}
		setIsCanChange(true);
	}
	
	/**
	 * Passing false detaches the listener, so checking buttons does not switch fragments until it
	 * is passed true again.
	 */
	public void setIsCanChange(boolean isCanChange) {
		if(isCanChange){
			rgs.setOnCheckedChangeListener(this);
		}else {
			rgs.setOnCheckedChangeListener(null);
		}
	}
	
	/**
	 * Every fragment is removed in one transaction, then the list is emptied and dropped;
	 * onCheckedChanged returns early while it stays null.
	 */
	public void reMoveAll() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				ft.remove(fragments.get(i));
			}
		}
		ft.commitAllowingStateLoss();
		if (fragments != null) {
			fragments.removeAll(fragments);
		}
		fragments=null;
	}
	
	/**
	 * The unchecked cast lets callers pass any Fragment; a mismatch with T would only show up when
	 * an element is read as T.
	 */
	public void addFragment(Fragment fragment) {
		fragments.add((T) fragment);
	}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        if (fragments==null) {
        	 return;
		}
        // j counts non-RadioButton children seen so far, so i-j is the button's fragment index:
        // with children [Button, Divider, Button], checking the third child gives i=2, j=1, so
        // fragment 1 is shown.
        int j=0;
        for(int i = 0; i < rgs.getChildCount(); i++){
        	if (!(rgs.getChildAt(i) instanceof RadioButton)) {
				j++;
				continue;
			}
            // A checked button past the end of the list is ignored.
            if(rgs.getChildAt(i).getId() == checkedId&&i-j<fragments.size()){
            	
                Fragment fragment = fragments.get(i-j);
                // The transaction is built while currentTab still holds the old index, so the
                // animation compares old and new tab.
                FragmentTransaction ft = obtainFragmentTransaction(i-j);
                // getCurrentFragment still returns the old tab here, because showTab only updates
                // currentTab afterwards.
                getCurrentFragment().onPause(); // 暂停当前tab
                if(fragment.isAdded()){
	                fragment.onResume(); // 启动目标tab的onResume()
                }else{
                	if(fragment instanceof BaseFragment){
                		ft.add(fragmentContentId, fragment,((BaseFragment) fragment).getFragmentTag());
                	}else{
                		ft.add(fragmentContentId, fragment,(i-j)+"");
                	}
                	// The back stack entry is named after the container id, not the tab index as
                	// in the constructor.
                	ft.addToBackStack(fragmentContentId+"");
                }
                showTab(i-j); // 显示目标tab
                int commitId=ft.commitAllowingStateLoss();
                ELog.i(getClass(), "onCheckedChanged...."+commitId);
                if(onRgsExtraCheckedChangedListener != null){
                    onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup,checkedId, i-j);
                }
            }
        }
    }

    /**
     * 切换tab
     *
     * @param idx
     */
    private void showTab(int idx) {
        // Each fragment gets its own animated transaction and commit, all built against the old
        // currentTab, which is updated only after the loop.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);

            if (idx == i) {
                ft.show(fragment);
            } else {
            	// MapViewByGaoDeFragment is removed rather than hidden, so it is added again the
            	// next time its tab is chosen.
            	if(fragment instanceof MapViewByGaoDeFragment){
            		ft.remove(fragment);
            	}else {
            		ft.hide(fragment);
				}
            }
            ft.commitAllowingStateLoss();
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * 获取一个带动画的FragmentTransaction
     * @param index
     * @return
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // 设置切换动画
        if (index > currentTab) {
            ft.setCustomAnimations(R.anim.enter_righttoleft, R.anim.out_lefttoright);
        } else {
            ft.setCustomAnimations(R.anim.enter_lefttoright, R.anim.out_righttoleft);
        }
        return ft;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }
}

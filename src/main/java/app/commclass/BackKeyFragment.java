/*
 * Makes the most recently started fragment the host's back-key target. onStart passes the fragment
 * and its fragmenttype to a BackKeyInterface host, which then sends back presses to onBackPressed.
 */
package app.commclass;

import android.support.v4.app.Fragment;

/**
 * 处理返回键的Fragment：显示时把自己交给宿主界面（BackKeyInterface）
 */
public abstract class BackKeyFragment extends Fragment {
	//Fragment的类型（home、discover）
	protected String fragmenttype = "";

	/**
	 * 返回键事件
	 * @return 是否已处理
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() instanceof BackKeyInterface) {
			((BackKeyInterface) getActivity()).setSelectedFragment(this, fragmenttype);
		}
	}
}

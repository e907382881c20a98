/*
 * The host activity implements this to remember which BackKeyFragment should receive back presses.
 */
package app.commclass;

/**
 * 宿主界面实现：记录当前显示的Fragment，返回键先交给它处理
 */
public interface BackKeyInterface {
	public void setSelectedFragment(BackKeyFragment selectedFragment, String fragmentType);
}

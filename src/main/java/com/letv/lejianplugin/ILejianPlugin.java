package com.letv.lejianplugin;

import android.app.Fragment;

/**
 * Plugin entry point; PluginManager creates it by reflection through a no-argument constructor, so
 * implementations must declare one.
 */
public interface ILejianPlugin {
    
    /**
     * 创建 Fragment
     * 
     * @return Fragment, 可能为 null
     */
    Fragment createFragment();

    /**
     * 返回事件
     * 
     * @param fragment
     * @return true 表示事件被处理
     */
    boolean onBackPressed(Fragment fragment);
    
    /**
     * 设置可见状态
     * 
     * @param fragment
     * @param isVisible 是否可见
     */
    void setVisible(Fragment fragment, boolean isVisible);
}

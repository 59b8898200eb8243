/*
 * Turns each child of a nav ViewGroup into a tab bound to a fragment. initNavs creates a
 * SelectableFragment from the class name stored as each child's tag, adds all of them to the
 * container in one transaction and points every tab's click handler at onClickNav. The state lives
 * in static fields, so initNavs must run before onClickNav, and a second initNavs call clears the
 * first call's tab map.
 */
package com.garvorio.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.garvorio.base.fragment.SelectableFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MainActionbarUtil {
    public static Map<View, SelectableFragment> viewFragmentMap = new HashMap<View, SelectableFragment>();
    public static int CLICK_COLOR;
    public static int COMMON_COLOR;
    public static AppCompatActivity ACTIVITY;

    public static void initNavs(AppCompatActivity activity, int containerId,ViewGroup navs, int clickColor, int commonColor){
        viewFragmentMap.clear();
        CLICK_COLOR = clickColor;
        COMMON_COLOR = commonColor;
        ACTIVITY = activity;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for(int i=0;i<navs.getChildCount();i++){
            ViewGroup group = (ViewGroup) navs.getChildAt(i);
            try {
                // The tag must hold a fully qualified SelectableFragment class name with a
                // no-argument constructor. A child whose tag fails is skipped and gets no click
                // listener.
                SelectableFragment fragment = (SelectableFragment) Class.forName((String)group.getTag()).newInstance();
                viewFragmentMap.put(group, fragment);
                transaction.add(containerId, fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After this commit all fragments are added and visible; none is hidden until onClickNav
        // runs.
        transaction.commitAllowingStateLoss();

        Set<View> set = viewFragmentMap.keySet();
        for(View o:set){
            o.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickNav(v);
                }
            });
        }
    }

    public static void onClickNav(View view){
        FragmentTransaction transaction = ACTIVITY.getSupportFragmentManager().beginTransaction();
        // Every tab is visited: the clicked one is shown, receives onSelect and has its children
        // highlighted, while the rest are hidden and dimmed. ImageViews switch state through
        // setEnabled. Other children are cast to TextView and recoloured, except those tagged
        // "msg".
        for (Iterator<View> iterator = viewFragmentMap.keySet().iterator(); iterator.hasNext();) {
            ViewGroup viewGroup = (ViewGroup) iterator.next();
            if(view==viewGroup){
                for(int i=0;i<viewGroup.getChildCount();i++){
                    View child = viewGroup.getChildAt(i);
                    if(child instanceof ImageView){
                        child.setEnabled(true);
                    }else{
                        if (!"msg".equals(child.getTag())) {
                            ((TextView)child).setTextColor(CLICK_COLOR);
                        }
                    }
                }
                transaction.show(viewFragmentMap.get(viewGroup));
                viewFragmentMap.get(viewGroup).onSelect();
            }else{
                for(int i=0;i<viewGroup.getChildCount();i++){
                    View child = viewGroup.getChildAt(i);
                    if(child instanceof ImageView){
                        child.setEnabled(false);
                    }else{
                        if (!"msg".equals(child.getTag())) {
                            ((TextView)child).setTextColor(COMMON_COLOR);
                        }
                    }
                }
                transaction.hide(viewFragmentMap.get(viewGroup));
            }
        }

        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds a tab strip as a RelativeLayout of three stacked rows: a button row, a thin underline row
 * with one segment per tab, and a ViewFlipper that holds each tab's page. Two maps keyed by tag
 * link each tag to its button and its page, and currentTag records the selected tag. A click on a
 * button only posts a message to the supplied Handler, while showTab restyles the buttons and
 * underline and flips to the page. showTab and removeButton look up tab i's button at child 2*i,
 * which holds when each button is followed by one separator.
 */
package com.velberel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velberel.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 仿Tab的组件类（包括单一时间下的Tab，不中存在选取操作<br>
 * 和多时间下的Tab，存在选取操作)
 */
public class TabView extends RelativeLayout {
    /**
     * Fixed view ids let later rows be placed with RelativeLayout.BELOW rules: the line row sits
     * below the button row, and the flipper sits below the line row.
     */
    public static final int BUTTON_LAYOUT_ID = 100;
    public static final int LINE_LAYOUT_ID = 105;

    // 相关成员变量
    private Context mContext = null;// 上下文对象
    private Handler mHandler = null;
    private ViewFlipper viewFlipper = null;
    private LinearLayout buttonLayout = null;// 按钮的布局
    private LinearLayout lineLayout = null;// 线条的布局
    private RelativeLayout.LayoutParams layoutParams = null;
    private HashMap<String, Button> buttonMap = null;// 按钮Map
    private HashMap<String, View> subViewMap = null;// 子View的对象
    private String currentTag = null;// 当前的标签索引
    /**
     * Pixel width given to each button and its underline segment; the constructor overwrites this
     * default with allWidth.
     */
    private int butWidth = 4;

    /**
     * 带参数的构造函数
     *
     * @param mContext
     * @param orientation
     */
    public TabView(Context mContext, Handler mHandler, int orientation, int allWidth) {
        super(mContext);
        this.mContext = mContext;
        this.mHandler = mHandler;
        this.butWidth = allWidth;
        // 初始化相应的成员变量
        buttonMap = new HashMap<String, Button>();
        subViewMap = new HashMap<String, View>();
        // 初始化布局元素
        viewFlipper = new ViewFlipper(this.mContext);
        // 添加相应的线性布局
        buttonLayout = new LinearLayout(this.mContext);
        buttonLayout.setOrientation(orientation);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.setId(BUTTON_LAYOUT_ID);
        addView(buttonLayout, layoutParams);
        // 添加线条的布局
        lineLayout = new LinearLayout(this.mContext);
        lineLayout.setOrientation(orientation);
        lineLayout.setId(LINE_LAYOUT_ID);
        // The underline row is a fixed 4 pixels tall and spans the full width.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 4);
        layoutParams.addRule(RelativeLayout.BELOW, BUTTON_LAYOUT_ID);
        addView(lineLayout, layoutParams);
        // 添加相关的ViewFlipper
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, LINE_LAYOUT_ID);
        addView(viewFlipper, layoutParams);
    }

    /**
     * 添加一个新的标签和对应的子视图对象。True 为新标签不存在<br>
     * 且添加成功<br>
     * False 为该标签已经存在,添加失败
     *
     * @param title
     * @return
     */
    public boolean addTab(final String tag, String title, View subView) {
        boolean returnValue = false;
        final Button tabButton = new Button(mContext);
        tabButton.setWidth(butWidth);
        tabButton.setText(title);
        tabButton.setTextColor(Color.BLACK);
        tabButton.setBackgroundColor(Color.TRANSPARENT);
        tabButton.setTextSize(16);
        // 首先验证该标签是否存在
        Set<String> tagSet = buttonMap.keySet();
        // A duplicate tag leaves every row and map unchanged, and the method returns false.
        if (!tagSet.contains(tag)) {
            // 添加按钮
            buttonMap.put(tag, tabButton);
            buttonLayout.addView(tabButton);
            // Unless the title equals the fixed string constant, a 1x30 grey separator follows the
            // button; the 2*i child layout used by showTab and removeButton counts on this
            // separator.
            if(!"\ufffd?\u8d27\u4e2d".equals(title)) {
                View view = new View(mContext);
                view.setBackgroundColor(Color.parseColor("#eaeaea"));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, 30);
                lp.gravity = Gravity.CENTER_VERTICAL;
                view.setLayoutParams(lp);
                buttonLayout.addView(view);
            }
            // 新增添加线条按钮的功能
            TextView textview = new TextView(mContext);
            textview.setWidth(butWidth);
            textview.setBackgroundColor(Color.parseColor("#eaeaea"));
            lineLayout.addView(textview);
            // 添加监听事件
            tabButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click posts what 0 with the tag as obj and does not switch tabs itself;
                    // any switching is left to whatever handles that message.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = tag;
                    mHandler.sendMessage(msg);
                }
            });
            // 添加子视图对象
            subViewMap.put(tag, subView);
            viewFlipper.addView(subView);
            // The first page stays shown after every add, while currentTag moves to the newly
            // added tag until showTab is called.
            viewFlipper.setDisplayedChild(0);
            currentTag = tag;
            returnValue = true;
        }
        // 返回成功失败
        return returnValue;
    }

    /**
     * 直接更新function content
     *
     * @param tag
     * @param subView
     * @param isAdd
     * @return
     */
    public boolean updateView(String tag, View subView, boolean isAdd) {
        // 添加子视图对象
        if (!isAdd) {
            // With isAdd false, every page and page mapping is dropped first, so subView becomes
            // the only page; buttons and underline segments are left untouched. With isAdd true
            // the page is appended, and a repeated tag replaces its map entry while the old view
            // stays in the flipper.
            viewFlipper.removeAllViews();
            subViewMap.clear();
        }
        subViewMap.put(tag, subView);
        viewFlipper.addView(subView);
        currentTag = tag;
        // Returns false whichever branch ran.
        return false;
    }

    /**
     * 设置切换的Animation动画,传入的动画资源参数
     *
     * @param animation
     */
    public void setInAnimation(Animation animation) {
        viewFlipper.setInAnimation(animation);
    }

    /**
     * 设置切换的Animation动画,传入的动画资源参数
     *
     * @param animation
     */
    public void setOutAnimation(Animation animation) {
        viewFlipper.setOutAnimation(animation);
    }

    /**
     * 设置切换的Animation资源文件<br>
     * 请指定资源的Resource ID
     *
     * @param resourceID
     */
    public void setInAnimation(int resourceID) {
        // Loads the animation from the resource id using this view's context.
        viewFlipper.setInAnimation(mContext, resourceID);
    }

    /**
     * 设置切换的Animation资源文件<br>
     * 请指定资源的Resource ID
     *
     * @param resourceID
     */
    public void setOutAnimation(int resourceID) {
        viewFlipper.setOutAnimation(mContext, resourceID);
    }

    /**
     * 根据传入的Tag显示指定的页面
     *
     * @param tag
     */
    public boolean showTab(String tag) {
        boolean returnValue = false;
        // An unknown tag changes nothing, and the method returns false.
        if (buttonMap.containsKey(tag)) {
            currentTag = tag;
            Button selectButton = buttonMap.get(tag);
            // 遍历更新按钮样式
            for (int i = 0; i < lineLayout.getChildCount(); i++) {
                Button button = (Button) buttonLayout.getChildAt(i * 2);
                TextView view = (TextView) lineLayout.getChildAt(i);
                if (button != selectButton) {
                    button.setTextColor(Color.BLACK);
                    view.setBackgroundColor(Color.parseColor("#eaeaea"));
                } else {
                    button.setTextColor(mContext.getResources().getColor(R.color.appcolor));
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.appcolor));
                }
            }
            // 将Tag对应的子VIEW更新为显示
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(subViewMap.get(tag)));
            returnValue = true;
        }
        // 操作成功
        return returnValue;
    }

    /**
     * 获取一个为Tag对应的Tab的标题。
     *
     * @param tag
     */
    public String getTabTitle(String tag) {
        String returnValue = null;
        if (buttonMap.containsKey(tag)) {
            // Returns null for an unknown tag, otherwise the button's current text.
            returnValue = buttonMap.get(tag).getText().toString();
        }
        return returnValue;
    }

    /**
     * 获取一个Tag所对应的View对象
     *
     * @param tag
     * @return
     */
    public View getTabView(String tag) {
        View returnView = null;
        if (subViewMap.containsKey(tag)) {
            returnView = subViewMap.get(tag);
        }
        return returnView;
    }

    /**
     * 设置当前的Tag
     *
     * @param tag
     */
    public void setCurrentTag(String tag) {
        // The tag is not checked, but getCurrentTitle relies on it having a button.
        currentTag = tag;
    }

    /**
     * 获取当前的Tag
     *
     * @return
     */
    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * 获取当前的标题
     *
     * @return
     */
    public String getCurrentTitle() {
        // Requires currentTag to have a button, because the map lookup yields null otherwise.
        return buttonMap.get(currentTag).getText().toString();
    }

    /**
     * 返回当前的TabView
     *
     * @return
     */
    public View getCurrentTabView() {
        // Returns whichever page the flipper displays, which can differ from currentTag's page,
        // for example right after addTab.
        return viewFlipper.getCurrentView();
    }

    /**
     * 移除一个TabView
     *
     * @param tag
     */
    public boolean removeTabView(String tag) {
        boolean returnValue = true;
        // An unknown tag returns false and changes nothing; otherwise the button, its separator,
        // its underline segment and its page are removed, and true is returned.
        if (!buttonMap.containsKey(tag)) {
            returnValue = false;
        } else if (tag.equals(currentTag)) {
            // When the selected tab is removed, the flipper first advances, wrapping from the last
            // page to the first, and the map entry whose view matches the new current page
            // supplies currentTag. With a single tab the flipper stays on the same page, so
            // currentTag keeps the removed tag.
            viewFlipper.showNext();
            View currentView = viewFlipper.getCurrentView();
            Iterator<Map.Entry<String, View>> it = subViewMap.entrySet()
                    .iterator();
            // 更新相应的CurrentTag
            while (it.hasNext()) {
                Map.Entry<String, View> entry = it.next();
                // 重置新标签的背景色
                if (entry.getValue().equals(currentView)) {
                    currentTag = entry.getKey();
                    Button currentButton = buttonMap.get(currentTag);
                    // The new current button is highlighted with a grey background, and every
                    // other button gets white.
                    for (Button tmpButton : buttonMap.values()) {
                        if (currentButton == tmpButton) {
                            tmpButton.setBackgroundColor(Color.GRAY);
                        } else {
                            tmpButton.setBackgroundColor(Color.WHITE);
                        }
                    }
                }
            }
            // 移除对应的布局内容
            removeButton(tag);
            viewFlipper.removeView(subViewMap.get(tag));
            // 移除相应的数据
            subViewMap.remove(tag);
            // The button entry is dropped last because removeButton looks the button up by tag.
            buttonMap.remove(tag);
        } else {
            // Performs the same removal without changing the shown page or currentTag.
            removeButton(tag);
            viewFlipper.removeView(subViewMap.get(tag));
            subViewMap.remove(tag);
            buttonMap.remove(tag);
        }
        return returnValue;
    }

    /**
     * Removes the tag's button with the separator after it and its line segment, so that tab i's
     * button stays at child 2*i and its line at child i.
     */
    private void removeButton(String tag) {
        // For buttons at 0, 2 and 4, removing tab 1 finds index 2, deletes the separator at 3 and
        // then the button at 2, and deletes underline segment 2/2 = 1.
        int index = buttonLayout.indexOfChild(buttonMap.get(tag));
        // The next child is removed only if it exists and is not a button, which covers the last
        // tab and any button added without a separator.
        if (index + 1 < buttonLayout.getChildCount() && !(buttonLayout.getChildAt(index + 1) instanceof Button)) {
            buttonLayout.removeViewAt(index + 1);
        }
        buttonLayout.removeViewAt(index);
        lineLayout.removeViewAt(index / 2);
    }
}

/*
 * Hosts four tab pages in a TabHost and drives them from a RadioGroup. The checked radio button
 * chooses the tab by tag and recolors the four buttons so only the chosen one gets the highlight
 * color. Four broadcast receivers let other screens switch tabs or update two badge counters by
 * sending the actions com.velberel.homepage, com.velberel.search, com.velberel.message and
 * com.velberel.message1. They are registered in onCreate and unregistered in onDestroy. Switching
 * is done by tag rather than by index, so the tags passed to setCurrentTabByTag must match the
 * tags given to newTabSpec.
 */
package com.velberel.android.activity.maintabs;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.velberel.R;

public class MainActivity extends TabActivity{
    private TabHost tabHost;
    private RadioGroup radioGroup;
    /**
     * Badge views beside the tab buttons; MessageReciver writes the first and MessageReciver1 the
     * second.
     */
    private TextView main_tab_new_message,main_tab_new_message1;
    private SearchReciver searchReciver;
    private HomepageReciver homepageReciver;
	private MessageReciver messageReciver;
	private MessageReciver1 messageReciver1;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
    
        this.tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;
        
        // Each tab is built from a tag, an indicator label and an Intent whose activity the
        // TabHost launches as the tab's content; the order of the addTab calls gives the tabs
        // indexes 0 to 3.
        intent = new Intent().setClass(this,HomepageActivity.class);
        spec = tabHost.newTabSpec("首页").setIndicator("首页").setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this,LogisticActivity.class);
        spec = tabHost.newTabSpec("物流").setIndicator("物流").setContent(intent);
        tabHost.addTab(spec); 
        
        intent = new Intent().setClass(this,TrolleyActivity.class);
        // The indicator label has a trailing space and the tag does not; lookups use only the tag.
        spec = tabHost.newTabSpec("购物车").setIndicator("购物车 ").setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this,MeActivity.class);
        spec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
        tabHost.addTab(spec);
        
        // Opens the home tab first; this call does not change which radio button is checked.
        tabHost.setCurrentTab(0);                                                                 
        radioGroup = (RadioGroup) findViewById(R.id.main_tab_groups);
        main_tab_new_message = (TextView) findViewById(R.id.main_tab_new_message);
        main_tab_new_message1 = (TextView) findViewById(R.id.main_tab_new_message1);
        
        // Fires when the checked button changes. Each case selects the matching tab, then gives
        // the checked button the appcolor0 resource color and the other three #333333. The checked
        // id read from the group equals checkedId here, so tapping main_tab_trolley shows the tab
        // tagged 购物车 and highlights main_tab_trolley.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = null;
				switch (checkedId) {
				case R.id.main_tab_homepage://首页
					tabHost.setCurrentTabByTag("首页");
					int radioButtonId1 = group.getCheckedRadioButtonId();
					rb = (RadioButton)MainActivity.this.findViewById(radioButtonId1);
					rb.setTextColor(getResources().getColor(R.color.appcolor0)); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_search);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_trolley);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_me);
					rb.setTextColor(Color.parseColor("#333333")); 
					break;
				case R.id.main_tab_search://物流
					tabHost.setCurrentTabByTag("物流");
					int radioButtonId2 = group.getCheckedRadioButtonId();
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_homepage);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(radioButtonId2);
					rb.setTextColor(getResources().getColor(R.color.appcolor0)); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_trolley);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_me);
					rb.setTextColor(Color.parseColor("#333333")); 
					break;
				case R.id.main_tab_trolley://购物车
					tabHost.setCurrentTabByTag("购物车");
					int radioButtonId3 = group.getCheckedRadioButtonId();
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_homepage);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_search);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(radioButtonId3);
					rb.setTextColor(getResources().getColor(R.color.appcolor0)); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_me);
					rb.setTextColor(Color.parseColor("#333333")); 
					break;
				case R.id.main_tab_me://我的
					tabHost.setCurrentTabByTag("我的");
					int radioButtonId4 = group.getCheckedRadioButtonId();
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_homepage);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_search);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_trolley);
					rb.setTextColor(Color.parseColor("#333333")); 
					rb = (RadioButton)MainActivity.this.findViewById(radioButtonId4);
					rb.setTextColor(getResources().getColor(R.color.appcolor0)); 
					break;
				// Ids other than the four tab buttons leave the tab and the colors unchanged.
				default:
					break;
				}	
			}
        });
        
        // Each receiver gets its own filter holding one custom action. Registering them here ties
        // their lifetime to this activity, so onDestroy has to unregister all four.
        searchReciver = new SearchReciver();
        IntentFilter initFilter = new IntentFilter();  
        initFilter.addAction("com.velberel.search");  
        registerReceiver(searchReciver, initFilter);
        
        homepageReciver = new HomepageReciver();
        IntentFilter initFilter1 = new IntentFilter();  
        initFilter1.addAction("com.velberel.homepage");  
        registerReceiver(homepageReciver, initFilter1);
        
        messageReciver = new MessageReciver();
        IntentFilter initFilter2 = new IntentFilter();  
        initFilter2.addAction("com.velberel.message");  
        registerReceiver(messageReciver, initFilter2);
		
		messageReciver1 = new MessageReciver1();
        IntentFilter initFilter3 = new IntentFilter();  
        initFilter3.addAction("com.velberel.message1");  
        registerReceiver(messageReciver1, initFilter3);
    }
    
    /**
     * Switches to the home tab from a broadcast and checks its button. If the button was not
     * already checked, setChecked triggers the group listener, which replaces this #3d75ee with
     * appcolor0; if it was already checked, #3d75ee stays.
     */
    private class HomepageReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			tabHost.setCurrentTabByTag("首页");
			RadioButton rb = null;
			rb = (RadioButton) MainActivity.this.findViewById(R.id.main_tab_homepage);
			rb.setTextColor(Color.parseColor("#3d75ee"));
			rb.setChecked(true);
			rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_search);
			rb.setTextColor(Color.parseColor("#333333")); 
			rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_trolley);
			rb.setTextColor(Color.parseColor("#333333")); 
			rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_me);
			rb.setTextColor(Color.parseColor("#333333")); 
		}
	}
    
    /**
     * Mirrors HomepageReciver for the main_tab_search button. Checking that button here likewise
     * runs the group listener when the check state changes, and the listener selects the tab
     * tagged 物流.
     */
    private class SearchReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			tabHost.setCurrentTabByTag("查找");
			RadioButton rb = null;
			rb = (RadioButton) MainActivity.this.findViewById(R.id.main_tab_homepage);
			rb.setTextColor(Color.parseColor("#333333"));  
			rb = (RadioButton) MainActivity.this.findViewById(R.id.main_tab_search);
			rb.setTextColor(Color.parseColor("#3d75ee")); 
			rb.setChecked(true);
			rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_trolley);
			rb.setTextColor(Color.parseColor("#333333")); 
			rb = (RadioButton)MainActivity.this.findViewById(R.id.main_tab_me);
			rb.setTextColor(Color.parseColor("#333333")); 
		}
	}
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Each receiver must have been registered in onCreate, since unregisterReceiver throws for a
  	// receiver it does not know.
  	unregisterReceiver(searchReciver);
  	unregisterReceiver(messageReciver);
  	unregisterReceiver(messageReciver1);
  	unregisterReceiver(homepageReciver);
  }
  
  /**
   * Shows or hides the first badge from the string extra num. For example, num "0" or any negative
   * number makes the badge INVISIBLE while keeping its layout space, and num "3" shows it with the
   * text 3. Integer.valueOf parses the value, so the broadcast must carry num as a decimal integer
   * string.
   */
  private class MessageReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String num = intent.getExtras().getString("num");
				if(Integer.valueOf(num) <=0){
					main_tab_new_message.setVisibility(TextView.INVISIBLE);
				}else{
					main_tab_new_message.setVisibility(TextView.VISIBLE);
					main_tab_new_message.setText(num);
				}
			}
		}
	}
  
  /**
   * Same logic as MessageReciver, applied to the second badge.
   */
  private class MessageReciver1 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String num = intent.getExtras().getString("num");
				if(Integer.valueOf(num) <=0){
					main_tab_new_message1.setVisibility(TextView.INVISIBLE);
				}else{
					main_tab_new_message1.setVisibility(TextView.VISIBLE);
					main_tab_new_message1.setText(num);
				}
			}
		}
	}
  
  /**
   * Returns false for every key, including the first Back press, without calling super.onKeyDown,
   * so each key event is reported as not handled here.
   */
  @Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				return false;
			}
		}
		return false;
	}
    
}

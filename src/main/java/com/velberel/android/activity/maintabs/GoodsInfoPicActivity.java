/*
 * Lets the user choose how many units of an order to return, from 1 up to the order's proOrderNum,
 * before opening ReturnGoodsActivity. Minus and plus texts adjust the number in the edit field.
 * Confirm validates it against proOrderNum and forwards the incoming bundle with productNumber
 * added.
 */
package com.velberel.android.activity.maintabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velberel.R;

public class GoodsInfoPicActivity extends Activity{
	
	private Typeface iconfont;
	private TextView goodsinfopic_text1,goodsinfopic_text2;
	private EditText goodsinfopic_edit;
	private Button trolley_cancel, trolley_sure;
	private String num;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsinfopic);
		iconfont=Typeface.createFromAsset(getAssets(), "iconfont/iconfont.ttf");
		bundle=this.getIntent().getExtras();
		// The purchased count as text; it is both the starting value of the field and the upper
		// bound checked on confirm.
		num=bundle.getString("proOrderNum");
		
		goodsinfopic_text1=(TextView) findViewById(R.id.goodsinfopic_text1);
		goodsinfopic_text2=(TextView) findViewById(R.id.goodsinfopic_text2);
		goodsinfopic_edit=(EditText) findViewById(R.id.goodsinfopic_edit);
		trolley_cancel=(Button) findViewById(R.id.trolley_cancel);
		trolley_sure=(Button) findViewById(R.id.trolley_sure);
		
		goodsinfopic_text1.setTypeface(iconfont);
		goodsinfopic_text2.setTypeface(iconfont);
		goodsinfopic_edit.setText(num);
		//-
		goodsinfopic_text1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An emptied field counts as 0.
				int num="".equals(goodsinfopic_edit.getText().toString().trim())?0:Integer.valueOf(goodsinfopic_edit.getText().toString().trim());
				// 1 is the floor: at 1, or with an empty field, a toast is shown instead.
				if(num>1){
					goodsinfopic_edit.setText(String.valueOf(--num));
				}else{
					Toast.makeText(GoodsInfoPicActivity.this, "数量不能少于1个哦！", Toast.LENGTH_SHORT).show();;
				}
			}
		});
		//+
		goodsinfopic_text2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty field becomes 1; no upper bound is applied here, only on confirm.
				int num="".equals(goodsinfopic_edit.getText().toString().trim())?0:Integer.valueOf(goodsinfopic_edit.getText().toString().trim());
				goodsinfopic_edit.setText(String.valueOf(++num));
			}
		});
		//取消
		trolley_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//确定
		trolley_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Rejects empty text, zeros and anything longer than 4 characters, so at most 9999
				// reaches the parse below.
				if("".equals(goodsinfopic_edit.getText().toString().trim())||
						goodsinfopic_edit.getText().toString().trim().matches("0+")||
						goodsinfopic_edit.getText().toString().trim()==null||
						goodsinfopic_edit.getText().toString().trim().length()>4){
					Toast.makeText(GoodsInfoPicActivity.this, "无效的商品数量！", Toast.LENGTH_SHORT).show();
					return;
				}
				// With proOrderNum "3", entering 5 shows the toast, while 2 proceeds.
				if(Integer.valueOf(goodsinfopic_edit.getText().toString().trim())>Integer.valueOf(num)){
					Toast.makeText(GoodsInfoPicActivity.this, "你所购买的商品数量只有"+num+"件哦！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(GoodsInfoPicActivity.this, ReturnGoodsActivity.class);
					// The incoming bundle is reused, so proOrderNum and its other extras travel
					// along; productNumber keeps the trimmed text as typed, so "007" passes as
					// "007".
					bundle.putString("productNumber", goodsinfopic_edit.getText().toString().trim());
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}

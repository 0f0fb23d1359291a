/*
 * Tests the order list and the screens reached from its rows, with the seed user's nine orders on
 * a server started before each test. open(type) starts OrderActivity as a Me tab tile would and
 * returns the row count; row and rowText build a fresh row view from the adapter to read it;
 * backOnTheList pauses and resumes the list and waits for a new adapter. Screens reached by a
 * click are built from the Intent returned by waitForNextActivity, so they receive the extras the
 * list set.
 */
package com.velberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velberel.android.activity.maintabs.AddInvoice;
import com.velberel.android.activity.maintabs.AssessActivity;
import com.velberel.android.activity.maintabs.GoodsInfoPicActivity;
import com.velberel.android.activity.maintabs.OrderActivity;
import com.velberel.android.activity.maintabs.ReturnGoodsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The seed user's orders, newest first: VB20250009 (returned) ... VB20250006 (finished, two returnable products,
 * not evaluated), VB20250005, VB20250004 (on the way, no invoice) ... VB20250001 (unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Kept as a controller so backOnTheList can pause and resume the same activity.
	 */
	private ActivityController<OrderActivity> orders;
	private ListView list;

	@Before
	public void loggedIn() throws Exception {
		AppStart.startServer();
		RuntimeEnvironment.getApplication().getSharedPreferences("YPT", Context.MODE_PRIVATE).edit()
				.putBoolean("islogin", true).putString("userId", "1").commit();
	}

	/** Opens the orders as the Me tab's tile with this type does (null: all orders). */
	private int open(String type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		if (type == null) {
			// With no type the intent carries MeActivity=1 instead, which gives all orders.
			intent.putExtra("MeActivity", 1);
		} else {
			intent.putExtra("type", type);
		}
		orders = Robolectric.buildActivity(OrderActivity.class, intent).setup();
		list = (ListView) orders.get().findViewById(R.id.order_list);
		// The wait's result is not checked; if no adapter appears, getCount below throws a
		// NullPointerException and fails the test.
		AppStart.waitUntil(() -> list.getAdapter() != null, 8000);
		return list.getAdapter().getCount();
	}

	/** Back on the list after another screen, which reloads it. */
	private void backOnTheList() throws Exception {
		// Compared by reference: the wait ends only once resume has installed a different adapter
		// object.
		final Object before = list.getAdapter();
		orders.pause().resume();
		AppStart.waitUntil(() -> list.getAdapter() != before, 8000);
	}

	private View row(int position, int id) {
		// A null convertView makes the adapter build a new row on every call, so reads show the
		// data at that moment and clicks go to a freshly bound row.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	private String rowText(int position, int id) {
		return ((TextView) row(position, id)).getText().toString();
	}

	private static boolean toast(String text) throws Exception {
		// Polls the latest toast for an exact match, for toasts that appear only after a server
		// reply.
		return AppStart.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 8000);
	}

	@Test
	public void eachFilterListsItsOrders() throws Exception {
		// Nine orders in all; the receipt, assess and return filters give 3, 1 and 3.
		assertEquals(9, open(null));
		assertEquals(3, open("receipt"));
		assertEquals(1, open("assess"));
		assertEquals(3, open("return"));
	}

	@Test
	public void payingAnUnpaidOrderAnswersUnpaidAndCancellingRemovesIt() throws Exception {
		open(null);
		// Row 8, the last and oldest, is the unpaid order VB20250001.
		assertEquals("未付款", rowText(8, R.id.order_text2));
		row(8, R.id.order_button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming payment ends with the not-completed toast; after a 500 ms pause the row must
		// still read unpaid.
		assertTrue(toast("支付未完成，请稍后再试！"));
		AppStart.waitUntil(() -> false, 500);
		assertEquals("未付款", rowText(8, R.id.order_text2));

		row(8, R.id.order_button2).performClick();
		assertTrue(toast("订单已取消！"));
		// Cancelling removes the order, so the reloaded list must shrink from nine rows to eight.
		assertTrue(AppStart.waitUntil(() -> list.getAdapter().getCount() == 8, 8000));
	}

	@Test
	public void requestingAReturnAndCancellingIt() throws Exception {
		open("assess");
		// The single assess order, VB20250006, lists its products in an inner list; the first
		// product's button opens the quantity screen.
		ListView products = (ListView) row(0, R.id.orderinfo_list);
		products.getAdapter().getView(0, null, products).findViewById(R.id.order_button1).performClick();
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(GoodsInfoPicActivity.class.getName(), next.getComponent().getClassName());
		Activity quantity = Robolectric.buildActivity(GoodsInfoPicActivity.class, next).setup().get();
		EditText amount = (EditText) quantity.findViewById(R.id.goodsinfopic_edit);
		// text1 on an empty field is refused with the at-least-one toast, text2 on an empty field
		// gives "1", and "00" is refused at confirm as an invalid count.
		amount.setText("");
		quantity.findViewById(R.id.goodsinfopic_text1).performClick();
		assertEquals("数量不能少于1个哦！", ShadowToast.getTextOfLatestToast());
		amount.setText("");
		quantity.findViewById(R.id.goodsinfopic_text2).performClick();
		assertEquals("1", amount.getText().toString());
		amount.setText("00");
		quantity.findViewById(R.id.trolley_sure).performClick();
		assertEquals("无效的商品数量！", ShadowToast.getTextOfLatestToast());
		amount.setText("1");
		quantity.findViewById(R.id.trolley_sure).performClick();
		next = AppStart.waitForNextActivity(3000);
		assertEquals(ReturnGoodsActivity.class.getName(), next.getComponent().getClassName());
		Activity reason = Robolectric.buildActivity(ReturnGoodsActivity.class, next).setup().get();
		// One reason row is picked before the return is submitted.
		reason.findViewById(R.id.returngoods_relative2).performClick();
		reason.findViewById(R.id.returngoods_submit).performClick();
		assertTrue(toast("申请退货成功，我们会尽快处理！"));

		backOnTheList();
		// After the reload the order shows the return-requested status and the same product button
		// now offers to cancel the return.
		assertEquals("已申请退货", rowText(0, R.id.order_text2));
		products = (ListView) row(0, R.id.orderinfo_list);
		TextView cancel = (TextView) products.getAdapter().getView(0, null, products).findViewById(R.id.order_button1);
		assertEquals("取消退货", cancel.getText().toString());
		cancel.performClick();
		assertTrue(toast("已取消退货！"));
		// Waits for the list to reload after the cancel; the assert repeats the check because the
		// wait's result is not asserted.
		AppStart.waitUntil(() -> "已完成".equals(rowText(0, R.id.order_text2)), 8000);
		assertEquals("已完成", rowText(0, R.id.order_text2));
	}

	@Test
	public void evaluatingAFinishedOrderNeedsItsText() throws Exception {
		open("assess");
		row(0, R.id.order_button1).performClick();
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(AssessActivity.class.getName(), next.getComponent().getClassName());
		Activity assess = Robolectric.buildActivity(AssessActivity.class, next).setup().get();
		// One star in each of three rating rows is clicked, yet submitting with no text is still
		// refused.
		for (int star : new int[] { R.id.assess_text11, R.id.assess_text16, R.id.assess_text24 }) {
			assess.findViewById(star).performClick();
		}
		assess.findViewById(R.id.assess_submit).performClick();
		assertEquals("请输入您要评论的内容!", ShadowToast.getTextOfLatestToast());
		((TextView) assess.findViewById(R.id.assess_edit)).setText("发货快，质量好");
		assess.findViewById(R.id.assess_submit).performClick();
		assertTrue(toast("感谢您的评论!"));

		backOnTheList();
		// The evaluated order leaves the assess filter, so the reloaded list is empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void requestingAnInvoiceLeavesItWaitingForPayment() throws Exception {
		open("receipt");
		// Row 1 of the receipt list is VB20250004, the order on the way with no invoice.
		assertEquals("未开发票", rowText(1, R.id.order_emerfee));
		row(1, R.id.ticketstate).performClick();
		Intent next = AppStart.waitForNextActivity(3000);
		assertEquals(AddInvoice.class.getName(), next.getComponent().getClassName());
		Activity invoice = Robolectric.buildActivity(AddInvoice.class, next).setup().get();
		// The company option is chosen, so submitting without a company name is refused; once it
		// is filled the invoice is accepted but left waiting for payment, which the row shows
		// after the reload.
		invoice.findViewById(R.id.company).performClick();
		invoice.findViewById(R.id.btn_submittickes).performClick();
		assertEquals("请输入单位名称！", ShadowToast.getTextOfLatestToast());
		((TextView) invoice.findViewById(R.id.etticketcompany)).setText("张记汽配");
		invoice.findViewById(R.id.btn_submittickes).performClick();
		assertTrue(toast("发票已提交，支付未完成，请稍后在订单中支付！"));

		backOnTheList();
		assertEquals("已补开发票（等待支付）", rowText(1, R.id.order_emerfee));
	}
}

/*
 * Robolectric tests that drive the catering screens end to end against the test server that
 * TestSupport controls: dish selection, order confirmation, delivery address management, order
 * details and payment results. Most tests chain the same helpers: menu() logs in and adds
 * portions, confirm() settles into the confirmation page, pickTime()/pick() answer list dialogs,
 * and submit() waits for the asynchronous save before taking the next screen. Server state is then
 * read back through latest(), order() and rows(), which query the test server's tables. Screens
 * passed between steps are handed results by back(), since Robolectric does not deliver activity
 * results by itself.
 */
package com.bravara.main.dating.dc;

import static com.bravara.TestSupport.next;
import static com.bravara.TestSupport.texts;
import static com.bravara.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.TestSupport;
import com.bravara.main.YDHQ_Main;
import com.bravara.main.YDHQ_Personel;
import com.bravara.main.onlinepay.OnlineOrderPayActivity;
import com.bravara.main.onlinepay.OnlineOrderRefundActivity;
import com.bravara.sqlite.SelectedDishDB;
import com.example.fragmenttabhost_njlg.R;
import com.example.fragmenttabhost_njlg.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 订餐：点菜、确认订单、送餐地址、我的订单与详情、在线支付 */
@RunWith(RobolectricTestRunner.class)
public class FoodOrderTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from TestSupport.freshServer() and a reset
		// WXAPIFactory; the row ids and counts asserted below depend on this.
		TestSupport.freshServer();
		WXAPIFactory.reset();
	}

	@Test
	public void ordersTwoDishesCashOnDelivery() throws Exception {
		// The final check on SelectedDishDB expects exactly one stored row, and that row is this
		// selection.
		menu("lisi", 1, 1); // 清真餐厅点的菜不进第一食堂的订单
		// Adds one portion of dish 0 and two of dish 1; with the prices shown in staff details
		// (12.5 and 10), that is 12.5 + 2×10 = 32.5, plus a fee of 2, giving ￥34.50 for 3
		// portions.
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 1, 2));
		assertEquals("东区宿舍3栋201 13800000002", text(q, R.id.dc_querendingdan_songcandizhi) + " " + text(q, R.id.dc_querendingdan_songcandianhua));
		assertEquals("3份", text(q, R.id.dc_querendingdan_fenshu));
		assertEquals("￥34.50", text(q, R.id.dc_querendingdan_zongprice));
		// Time item 1 is the one that later shows up as UserTime ending in 11:30.
		pickTime(q, 1);
		q.findViewById(R.id.dc_querendingdan_hdfk).performClick();
		((EditText) q.findViewById(R.id.dc_querendingdan_beizhu)).setText("多加饭");
		LD_YuDing_list list = submit(q, LD_YuDing_list.class);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		ListView rows = (ListView) list.findViewById(R.id.yuding_list);
		// Four rows means the three seeded orders plus the one just placed.
		waitUntil(() -> count(rows) == 4);
		assertTrue(texts(row(rows, 0)).contains("待受理\n￥34.5"));

		JSONObject o = latest();
		// Cash on delivery is stored as UserType 1; the online and signed-bill tests expect 2 and
		// 3.
		assertEquals("1", o.getString("UserType"));
		// Amount excludes the fee: 34.5 − 2 = 32.5, matching the psf of 2.
		assertEquals("32.5", o.getString("Amount"));
		assertEquals("2", o.getString("psf"));
		assertEquals("3", o.getString("dcNum"));
		assertEquals("多加饭", o.getString("UserMemo"));
		assertTrue(o.getString("UserTime").endsWith(" 11:30"));
		assertEquals(2, rows("orderItems", "BookID", o.getString("ID")).length());
		// After submission, only the other restaurant's selection is left in the local dish table.
		assertEquals(1, new SelectedDishDB(RuntimeEnvironment.getApplication()).getSelectedDishDatabase()
				.query(SelectedDishDB.TABLE, null, null, null, null, null, null).getCount());
	}

	@Test
	public void ordersOnlineAndSeesPaymentFailed() throws Exception {
		// Two single portions: 12.5 + 10 + 2 fee = ￥24.50, as shown on the payment page.
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 1, 1));
		pickTime(q, 0);
		OnlineOrderPayActivity pay = submit(q, OnlineOrderPayActivity.class);
		JSONObject o = latest();
		assertTrue(texts(pay.getWindow().getDecorView()).contains("订单：第一食堂\n订单号：" + o.getString("OrderBm") + "\n金额：￥24.50"));

		tap(pay, R.id.pay_submit);
		DC_PayResultActivity result = next(pay, DC_PayResultActivity.class);
		assertEquals("支付失败", text(result, R.id.payresult_show));
		// The result page needs its fetched order state before pay_orderinfo can open the detail;
		// without it, the button only toasts (see
		// payResultButtonsWithoutOrderStatusOrForOtherOrderKinds).
		waitUntil(() -> ReflectionHelpers.getField(result, "result") != null);
		tap(result, R.id.pay_orderinfo);
		LD_YuDing_Infor detail = next(result, LD_YuDing_Infor.class);
		waitUntil(() -> text(detail, R.id.xianshi).equals("订单待支付"));
		assertEquals("立即支付", text(detail, R.id.qvxiaodingdan));
		tap(result, R.id.pay_orderlist);
		next(result, LD_YuDing_list.class);
		assertEquals("2", latest().getString("UserType"));
	}

	@Test
	public void managesAddressesAndPicksOne() throws Exception {
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 1, 1));
		q.findViewById(R.id.dc_querendingdan_songcandizhi_rl).performClick();
		ActivityController<DC_ManagerAddress> mc = open(q, DC_ManagerAddress.class);
		DC_ManagerAddress m = mc.get();
		ListView rows = (ListView) m.findViewById(R.id.dc_manageraddress_listview);
		waitUntil(() -> count(rows) == 2);
		// With one saved address, the list has two rows, and row 1 is the extra "add address" row.
		row(rows, 1).performClick();

		DC_ManagerAddress_Add add = next(m, DC_ManagerAddress_Add.class);
		assertEquals("新增送餐地址", text(add, R.id.dc_address_add_title));
		pickArea(add, 1);
		fillAndSave(add, "8栋302", "13900000000");
		// Area item 1 is saved as 西区宿舍 on the new row with ID 3.
		assertEquals("西区宿舍", rows("addresses", "ID", "3").getJSONObject(0).getString("AreaName"));

		// The test relies on the list refreshing when the address page resumes, so pause and
		// resume stand in for coming back from the form.
		mc.pause().resume();
		waitUntil(() -> count(rows) == 3);
		row(rows, 1).findViewById(R.id.bianjidizhi).performClick();
		DC_ManagerAddress_Add edit = next(m, DC_ManagerAddress_Add.class);
		assertEquals("修改送餐地址", text(edit, R.id.dc_address_add_title));
		assertEquals("西区宿舍", text(edit, R.id.qvyutext));
		fillAndSave(edit, "8栋303", "13900000000");

		mc.pause().resume();
		waitUntil(() -> count(rows) == 3 && texts(row(rows, 1)).contains("西区宿舍8栋303"));
		// Making row 1 the default moves the default label off row 0, which can then be deleted.
		row(rows, 1).findViewById(R.id.sheweimorendizhi).performClick();
		waitUntil(() -> texts(row(rows, 1)).contains("默认地址") && texts(row(rows, 0)).contains("设置为默认地址"));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		row(rows, 0).findViewById(R.id.shanchudizhi).performClick();
		waitUntil(() -> count(rows) == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Row 0 held address ID 1, so deleting it removes that server row.
		assertEquals(0, rows("addresses", "ID", "1").length());

		// Picking an address closes the page; destroying it here lets the next assertion check
		// that the loading dialog closes with it.
		shadowOf(rows).performItemClick(0);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(m);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 选中即返回，加载框随页面关掉
		back(q, m);
		// The chosen area changes the fee to 4, so the total becomes 22.5 + 4 = ￥26.50.
		waitUntil(() -> text(q, R.id.peisongfei).equals("4元"));
		assertEquals("西区宿舍8栋303", text(q, R.id.dc_querendingdan_songcandizhi));
		assertEquals("￥26.50", text(q, R.id.dc_querendingdan_zongprice));
	}

	@Test
	public void opensPaidOrderFromMyOrdersAndCancelsItWithRefund() throws Exception {
		// markPaid moves order 2 from 待支付 to 待受理, the same change shown in detailShowsEachState.
		TestSupport.server("Catering", "markPaid", "20240501120000002");
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "lisi");
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.dt_tx).performClick();
		YDHQ_Personel me = next(main, YDHQ_Personel.class);
		me.findViewById(R.id.personel_orders).performClick();
		LD_YuDing_list list = next(me, LD_YuDing_list.class);
		ListView rows = (ListView) list.findViewById(R.id.yuding_list);
		// Three orders of this user are on the server.
		waitUntil(() -> count(rows) == 3);
		assertTrue(texts(row(rows, 1)).contains("清真餐厅\n2024-05-01 12:00:00\n待受理\n￥18.0"));
		// Same wait as tap(): a second click within 300 ms would be ignored.
		Thread.sleep(300);
		shadowOf(rows).performItemClick(1);
		LD_YuDing_Infor detail = next(list, LD_YuDing_Infor.class);
		waitUntil(() -> text(detail, R.id.xianshi).equals("订单待受理"));
		assertEquals("20240501120000002", text(detail, R.id.dingcanhao));

		detail.findViewById(R.id.qvxiaodingdan).performClick();
		DC_OrderCancleActivity cancel = next(detail, DC_OrderCancleActivity.class);
		// A user cancelling sees only the preset reasons; the staff free-text part is hidden.
		assertEquals(View.GONE, cancel.findViewById(R.id.manager_cancle).getVisibility());
		tap(cancel, R.id.cancle_reason_1);
		waitUntil(cancel::isFinishing);
		back(detail, cancel);
		waitUntil(() -> text(detail, R.id.xianshi).equals("订单已取消"));
		assertEquals("退款详情", text(detail, R.id.qvxiaodingdan));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// No click happens between the cancellation and this step, so the refund screen is the
		// next activity started by the detail page.
		OnlineOrderRefundActivity refund = next(detail, OnlineOrderRefundActivity.class);
		assertTrue(texts(refund.getWindow().getDecorView()).contains("订单号：20240501120000002\n退款金额：18.0元\n支付方式：微信支付"));
		JSONObject o = order("2");
		assertEquals("0", o.getString("BookState"));
		assertEquals("不想要了", o.getString("SlUserMemo"));
		assertTrue(o.getString("refundtime").length() > 0);
	}

	@Test
	public void paysThroughWeChatWhenPresent() throws Exception {
		// The broadcast, once the main looper runs, makes the app register its id with
		// WXAPIFactory.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("WX_APP_ID_PLACEHOLDER", WXAPIFactory.getRegisteredAppId());
		// With WeChat reported present, paying goes to WXPayEntryActivity rather than
		// DC_PayResultActivity.
		WXAPIFactory.setWeChatPresent(true);

		LD_YuDing_Infor detail = detail("lisi", "2", "订单待支付");
		detail.findViewById(R.id.qvxiaodingdan).performClick();
		OnlineOrderPayActivity pay = next(detail, OnlineOrderPayActivity.class);
		assertTrue(texts(pay.getWindow().getDecorView()).contains("金额：￥18.00"));
		tap(pay, R.id.pay_submit);
		WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
		assertEquals("支付失败", text(wx, R.id.payresult_show));
		waitUntil(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE).contains("No"));
		// As with DC_PayResultActivity, the order buttons are only tapped once the result field is
		// set.
		waitUntil(() -> ReflectionHelpers.getField(wx, "result") != null);
		tap(wx, R.id.pay_orderinfo);
		// The detail request carries order id 2 as InfoID.
		assertEquals("2", shadowOf(wx).getNextStartedActivity().getStringExtra("InfoID"));
		tap(wx, R.id.pay_orderlist);
		next(wx, LD_YuDing_list.class);
	}

	@Test
	public void payResultButtonsWithoutOrderStatusOrForOtherOrderKinds() throws Exception {
		// ORDER_TYPE 1 with no order id: the order-info button can only toast, because there is no
		// state to look up.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DC_PayResultActivity.class).putExtra("ORDER_TYPE", 1);
		DC_PayResultActivity r = Robolectric.buildActivity(DC_PayResultActivity.class, it).setup().get();
		tap(r, R.id.pay_orderinfo); // 没有订单号，查不到订单状态
		assertEquals("未请求到服务器订单状态,请到订单列表查询", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
		// ORDER_TYPE 3 is a kind of order for which neither button starts anything.
		DC_PayResultActivity elect = Robolectric.buildActivity(DC_PayResultActivity.class, it.putExtra("ORDER_TYPE", 3)).setup().get();
		tap(elect, R.id.pay_orderinfo);
		tap(elect, R.id.pay_orderlist);
		assertNull(shadowOf(elect).getNextStartedActivity());
	}

	@Test
	public void menuSwitchesCategoryAndRefusesUnderMinimumOrWhileResting() throws Exception {
		LD_DianCai dc = menu("lisi", 0, 1);
		ListView cp = (ListView) dc.findViewById(R.id.diancai_cp);
		// Switching category keeps the count at 1 portion, so selections persist across
		// categories.
		shadowOf((ListView) dc.findViewById(R.id.diancai_lb)).performItemClick(1);
		assertTrue(texts(row(cp, 0)).startsWith("拍黄瓜\n￥4\n"));
		assertEquals("共1份", text(dc, R.id.diancai_count));
		shadowOf((ListView) dc.findViewById(R.id.diancai_lb)).performItemClick(0);
		// Removing the only portion leaves 0, below the 10 yuan minimum, so settling is refused.
		row(cp, 0).findViewById(R.id.diancai_item_minus).performClick();
		assertEquals("共0份", text(dc, R.id.diancai_count));
		tap(dc, R.id.diancai_settle);
		assertEquals("未达到起送价10元", ShadowToast.getTextOfLatestToast());

		// Rebuilding with xiuxima set to xiuxi makes settling refuse with the resting toast, even
		// with a portion added.
		Intent it = new Intent(dc.getIntent()).putExtra("xiuxima", "xiuxi");
		dc = Robolectric.buildActivity(LD_DianCai.class, it).setup().get();
		ListView cp2 = (ListView) dc.findViewById(R.id.diancai_cp);
		waitUntil(() -> count(cp2) == 2);
		row(cp2, 0).findViewById(R.id.diancai_item_plus).performClick();
		tap(dc, R.id.diancai_settle);
		assertEquals("餐厅休息中，暂不接受预订", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dc).getNextStartedActivity());
	}

	@Test
	public void feeGrowsPerStartedFivePortionsAndPickupHasNone() throws Exception {
		// Twelve portions of dish 1 cost 120. The fee grows by 2 per started block of five:
		// ceil(12/5) = 3 blocks, so 6.0, and the total is ￥126.00.
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 0, 12));
		assertEquals("6.0元", text(q, R.id.peisongfei));
		assertEquals("￥126.00", text(q, R.id.dc_querendingdan_zongprice));
		q.findViewById(R.id.dc_querendingdan_songcandizhi_rl).performClick();
		// Makes the next GetAddressList call fail, so the address page must close its loading
		// dialog and toast 加载失败; choosing pickup still works.
		TestSupport.server("BackendServer", "answerNext", "/cyfw/cyfwWcf/GetAddressList", "服务暂停");
		DC_ManagerAddress m = next(q, DC_ManagerAddress.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.ziqv).performClick();
		back(q, m);
		// Pickup drops the fee to 0, leaving 120.
		assertEquals("0.0元", text(q, R.id.peisongfei));
		assertEquals("￥120.00", text(q, R.id.dc_querendingdan_zongprice));
		pickTime(q, 0);
		q.findViewById(R.id.dc_querendingdan_hdfk).performClick();
		submit(q, LD_YuDing_list.class);
		JSONObject o = latest();
		assertEquals("餐厅自取", o.getString("UserAddress"));
		assertEquals("0", o.getString("psf"));
		assertEquals("120.0", o.getString("Amount"));
	}

	@Test
	public void userWithNoAddressOrdersForPickup() throws Exception {
		// Moving address 1 to another user leaves this user with no addresses.
		TestSupport.server("BackendServer", "set", "addresses", "ID", "1", "UserID", "0");
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 1));
		// With no address, the total is dish 0 alone, 12.5, with no fee.
		assertEquals("￥12.50", text(q, R.id.dc_querendingdan_zongprice));
		q.findViewById(R.id.dc_querendingdan_songcandizhi_rl).performClick();
		DC_ManagerAddress m = next(q, DC_ManagerAddress.class);
		ListView rows = (ListView) m.findViewById(R.id.dc_manageraddress_listview);
		waitUntil(() -> count(rows) == 1); // 只有“新增送餐地址”一行
		m.findViewById(R.id.ziqv).performClick();
		back(q, m);
		pickTime(q, 0);
		q.findViewById(R.id.dc_querendingdan_hdfk).performClick();
		submit(q, LD_YuDing_list.class);
		JSONObject o = latest();
		assertEquals("餐厅自取/0/12.5", o.getString("UserAddress") + "/" + o.getString("psf") + "/" + o.getString("Amount"));
	}

	@Test
	public void refusesIncompleteOrdersAndUnsupportedPayment() throws Exception {
		// Without a default address, the confirmation page starts with no address, so the first
		// refusal is the missing address.
		TestSupport.server("BackendServer", "set", "addresses", "ID", "1", "DefaultAddress", "0");
		DC_QueRenDingDan q = confirm(menu("lisi", 0, 1));
		q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).performClick();
		assertEquals("请填写送餐地址", ShadowToast.getTextOfLatestToast());

		// This user gets the signed-bill option, and the blank phone makes the next refusal the
		// phone.
		TestSupport.server("BackendServer", "set", "addresses", "ID", "2", "UserTel", "");
		q = confirm(menu("zhangsan", 0, 1));
		assertEquals(View.VISIBLE, q.findViewById(R.id.dc_querendingdan_qiandan).getVisibility());
		assertRefused(q, "请填写送餐电话");
		q.findViewById(R.id.dc_querendingdan_songcandizhi_rl).performClick();
		DC_ManagerAddress m = next(q, DC_ManagerAddress.class);
		m.findViewById(R.id.ziqv).performClick();
		back(q, m);
		// Checks run in a fixed order: address, phone, time, payment method, then the signer's
		// name, phone and unit.
		assertRefused(q, "请选择送餐时间");
		pickTime(q, 2);
		q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).performClick();
		waitUntil(() -> "请选择支付方式".equals(ShadowToast.getTextOfLatestToast()));
		// The payment refusal comes asynchronously, and no order has been saved for this user.
		assertEquals(0, rows("orders", "UserID", "2001").length());

		q.findViewById(R.id.dc_querendingdan_qiandan_image).performClick();
		assertRefused(q, "请输入签单人姓名");
		((EditText) q.findViewById(R.id.dc_querendingdan_qiandanren)).setText("王五");
		assertRefused(q, "请输入签单人电话");
		((EditText) q.findViewById(R.id.dc_querendingdan_qiandandianhu)).setText("84310009");
		assertRefused(q, "请输入签单位名称");
		((EditText) q.findViewById(R.id.dc_querendingdan_qiandandanwei)).setText("后勤处");
		// A failed save toasts the server message and leaves the button clickable, so the submit
		// below can retry.
		TestSupport.server("BackendServer", "answerNext", "/cyfw/cyfwWcf/SaveBookInfo", "服务暂停");
		q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).performClick();
		waitUntil(() -> "服务暂停".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).isClickable());
		submit(q, LD_YuDing_list.class);
		JSONObject o = latest();
		// A signed-bill order is stored as UserType 3 with the three signer fields.
		assertEquals("3", o.getString("UserType"));
		assertEquals("王五/84310009/后勤处", o.getString("SignUser") + "/" + o.getString("SignTel") + "/" + o.getString("SignDept"));
	}

	@Test
	public void addressFormChecksPhoneAndArea() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "lisi");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), DC_ManagerAddress_Add.class);
		it.putExtra("biaozhi", "add");
		DC_ManagerAddress_Add add = Robolectric.buildActivity(DC_ManagerAddress_Add.class, it).setup().get();
		EditText address = (EditText) add.findViewById(R.id.dc_manageraddress_add_address);
		EditText phone = (EditText) add.findViewById(R.id.dc_manageraddress_add_phone);
		View save = add.findViewById(R.id.dc_manageraddress_add_save);
		save.performClick();
		assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
		address.setText("1栋");
		// A 10-digit number is refused, while the 8-digit one below passes the phone check.
		phone.setText("1380000000");
		save.performClick();
		assertEquals("请正确填写联系电话", ShadowToast.getTextOfLatestToast());
		phone.setText("84310001");
		save.performClick();
		assertEquals("请选择送餐区域", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// None of the refused saves reached the server.
		assertEquals(0, rows("addresses", "Address", "1栋").length());
	}

	@Test
	public void detailShowsEachState() throws Exception {
		// Order 2 is an unpaid online order, so the action button offers payment.
		LD_YuDing_Infor d = detail("lisi", "2", "订单待支付");
		assertEquals("立即支付", text(d, R.id.qvxiaodingdan));
		assertEquals("在线支付", text(d, R.id.zhifufangshi));
		assertEquals("18.0元", text(d, R.id.zongjiazhi));
		TestSupport.server("Catering", "markPaid", "20240501120000002");
		assertEquals("取消订单", text(detail("lisi", "2", "订单待受理"), R.id.qvxiaodingdan));

		// Order 3 is in delivery, and confirming receipt sets BookState 4 and a WcUserTime in
		// /Date( form.
		d = detail("lisi", "3", "订单正在配送");
		assertEquals("确认收餐", text(d, R.id.qvxiaodingdan));
		d.findViewById(R.id.qvxiaodingdan).performClick();
		waitUntil(d::isFinishing);
		assertEquals("4", order("3").getString("BookState"));
		assertTrue(order("3").getString("WcUserTime").startsWith("/Date("));

		set("1", "BookState", "0");
		set("1", "SlUserMemo", "菜品售罄");
		// BookState 0 shows the cancel notice with SlUserMemo as the reason and hides the action
		// button.
		d = detail("lisi", "1", "订单已取消");
		assertEquals("非常抱歉，订单已取消，原因：菜品售罄", text(d, R.id.order_info_notice));
		assertEquals(View.GONE, d.findViewById(R.id.qvxiaodingdan).getVisibility());
		set("1", "BookState", "8");
		set("1", "UserAddress", "餐厅自取");
		set("1", "UserType", "3");
		set("1", "SignUser", "王五");
		// BookState 8 with pickup address shows the collect-at-window notice, and UserType 3 shows
		// as 签单.
		d = detail("lisi", "1", "订单制作完成");
		assertEquals("您的订单已制作完成，请来窗口取餐", text(d, R.id.order_info_notice));
		assertEquals("签单", text(d, R.id.zhifufangshi));
		assertEquals("王五", text(d, R.id.orderinfo_qiandanren));
	}

	/**
	 * Overwrites one field of the orders row with the given ID on the test server.
	 */
	private static void set(String order, String field, String value) throws Exception {
		TestSupport.server("BackendServer", "set", "orders", "ID", order, field, value);
	}

	/**
	 * Clicks submit and expects the given toast synchronously; used only for checks that refuse
	 * before any request.
	 */
	private static void assertRefused(DC_QueRenDingDan q, String toast) {
		q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** 李四（或 user）从首页进第 row 家餐厅，第一类菜品依次点 n[i] 份 */
	private LD_DianCai menu(String user, int row, int... n) throws Exception {
		// Logs in as the given user, opens the restaurant at the given row, and clicks plus n[i]
		// times on dish i of the first category; for example, menu(user, 0, 1, 2) gives one of
		// dish 0 and two of dish 1.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user);
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		ListView cts = (ListView) main.findViewById(R.id.canting_listview);
		// Two restaurants are on the server, so their rows must have arrived before clicking.
		waitUntil(() -> cts.getChildCount() == 2);
		shadowOf(cts).performItemClick(row);
		LD_DianCai dc = next(main, LD_DianCai.class);
		ListView cp = (ListView) dc.findViewById(R.id.diancai_cp);
		waitUntil(() -> cp.getChildCount() > 0);
		for (int i = 0; i < n.length; i++) {
			for (int k = 0; k < n[i]; k++) {
				// Uses a freshly built row view, whose plus button has the same listener as the
				// displayed one.
				cp.getAdapter().getView(i, null, cp).findViewById(R.id.diancai_item_plus).performClick();
			}
		}
		return dc;
	}

	/** 选好了 → 确认订单，等地址、配送费和支付方式加载完 */
	private DC_QueRenDingDan confirm(LD_DianCai dc) throws Exception {
		tap(dc, R.id.diancai_settle);
		DC_QueRenDingDan q = next(dc, DC_QueRenDingDan.class);
		// Done when the total is shown and one payment option has been hidden, meaning both
		// address and payment data have loaded.
		waitUntil(() -> text(q, R.id.dc_querendingdan_zongprice).length() > 0
				&& (q.findViewById(R.id.dc_querendingdan_qiandan).getVisibility() == View.GONE
						|| q.findViewById(R.id.dc_querendingdan_payonline).getVisibility() == View.GONE));
		return q;
	}

	private void pickTime(DC_QueRenDingDan q, int item) throws Exception {
		q.findViewById(R.id.dc_querendingdan_sdsj).performClick();
		pick(item);
	}

	private void pickArea(DC_ManagerAddress_Add add, int item) throws Exception {
		add.findViewById(R.id.qvyu).performClick();
		pick(item);
	}

	private void pick(int item) throws Exception {
		// Clearing first ensures that the dialog found is the one opened by the preceding click,
		// not an earlier picker.
		ShadowAlertDialog.reset();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private void fillAndSave(DC_ManagerAddress_Add add, String address, String phone) throws Exception {
		((EditText) add.findViewById(R.id.dc_manageraddress_add_address)).setText(address);
		((EditText) add.findViewById(R.id.dc_manageraddress_add_phone)).setText(phone);
		add.findViewById(R.id.dc_manageraddress_add_save).performClick();
		waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/** 提交订单，等下一个界面打开 */
	private <T extends Activity> T submit(DC_QueRenDingDan q, Class<T> c) throws Exception {
		q.findViewById(R.id.dc_querendingdan_lijixiadan_bt).performClick();
		// Submitting is asynchronous, so the test waits for a started activity before taking it.
		waitUntil(() -> shadowOf(q).peekNextStartedActivity() != null);
		return next(q, c);
	}

	static LD_YuDing_Infor detail(String user, String id, String state) throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LD_YuDing_Infor.class);
		it.putExtra("InfoID", id);
		LD_YuDing_Infor d = Robolectric.buildActivity(LD_YuDing_Infor.class, it).setup().get();
		// Returns once the state line shows the expected text, so callers see fully loaded
		// details.
		waitUntil(() -> text(d, R.id.xianshi).equals(state));
		return d;
	}

	/**
	 * Returns the controller rather than the activity so tests can drive its lifecycle, for
	 * example pause and resume.
	 */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> c) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(c, it).setup();
	}

	/** child 结束，把它的结果交回启动它的 parent */
	static void back(Activity parent, Activity child) {
		// Passes the child's result code and data to the parent, as if the child had finished.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static int count(ListView lv) {
		// Lists with no adapter yet count as empty, so waitUntil can poll before loading ends.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** 列表第 i 行（重新生成的行视图，按钮的监听与显示中的相同） */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** 点一下 xUtils 绑定的控件（它忽略 300 毫秒内的连续点击） */
	static void tap(Activity a, int id) throws InterruptedException {
		Thread.sleep(300);
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// A missing view reads as an empty string instead of throwing inside waitUntil predicates.
		return v == null ? "" : v.getText().toString();
	}

	static JSONObject order(String id) throws Exception {
		return rows("orders", "ID", id).getJSONObject(0);
	}

	/** 服务端最新的订单 */
	static JSONObject latest() throws Exception {
		// Takes the last row of the orders table as the newest; this throws if the table is empty.
		JSONArray all = new JSONArray(TestSupport.server("BackendServer", "table", "orders").toString());
		return all.getJSONObject(all.length() - 1);
	}

	/** 服务端某表中字段为 value 的行 */
	static JSONArray rows(String table, String field, String value) throws Exception {
		// Returns all rows of the table whose field equals value; an empty array means there is no
		// match.
		return new JSONArray(TestSupport.server("BackendServer", "where", table, field, value).toString());
	}
}

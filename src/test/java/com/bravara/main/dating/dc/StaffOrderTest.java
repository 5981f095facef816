package com.bravara.main.dating.dc;

import static com.bravara.TestSupport.next;
import static com.bravara.TestSupport.texts;
import static com.bravara.TestSupport.waitUntil;
import static com.bravara.main.dating.dc.FoodOrderTest.back;
import static com.bravara.main.dating.dc.FoodOrderTest.order;
import static com.bravara.main.dating.dc.FoodOrderTest.row;
import static com.bravara.main.dating.dc.FoodOrderTest.tap;
import static com.bravara.main.dating.dc.FoodOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.TestSupport;
import com.bravara.main.YDHQ_Main;
import com.bravara.main.dating.dc.dc_baobiao.Activity_baobiao;
import com.bravara.main.dating.dc.notify.OrderNotifyService;
import com.bravara.print.PrintConfigActivity;
import com.bravara.utils.PublicUtils;
import com.example.fragmenttabhost_njlg.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import library.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 订餐管理：受理列表、受理详情、打印、打印机设置、新订单提醒、报表 */
@RunWith(RobolectricTestRunner.class)
public class StaffOrderTest {
	private static final String PRINTER = "00:11:22:33:44:55";

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	@Test
	public void listsByStateWithCountsSearchesAndLoadsMore() throws Exception {
		TestSupport.server("Catering", "copyOrders", "1", 12);
		LD_YuDing_slList sl = staffList();
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		assertEquals(Arrays.asList("15", "1", "1", "1", "1", "1", "1"), Arrays.asList(text(sl, R.id.one), text(sl, R.id.two),
				text(sl, R.id.three), text(sl, R.id.four), text(sl, R.id.five), text(sl, R.id.six), text(sl, R.id.sever)));
		assertEquals(10, orders(lv));
		assertTrue(texts(row(lv, 1)).startsWith("20240501113000001\n订餐\n待受理\n李四\n13800000002\n东区宿舍3栋201\n2024-05-01 11:30:00\n菜品数量：2\n价格：24.5\n等待时间："));
		assertTrue(texts(row(lv, 2)).contains("\n待受理\n"));
		loadMore(lv);
		waitUntil(() -> orders(lv) == 15);
		assertTrue(texts(row(lv, 15)).contains("2024-05-03 10:00:00"));
		loadMore(lv);
		waitUntil(() -> "暂无更多".equals(ShadowToast.getTextOfLatestToast()));

		sl.findViewById(R.id.tv_sl_state4).performClick();
		waitUntil(() -> orders(lv) == 1 && texts(row(lv, 1)).contains("\n配送中\n"));
		settle(sl);

		sl.findViewById(R.id.wode_dingcan_list_research).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.slist_research_phone)).setText("13900000003");
		pop.findViewById(R.id.slist_research_dps).performClick();
		pickDate(pop.findViewById(R.id.slist_research_stime), 2024, 4, 3);
		pickDate(pop.findViewById(R.id.slist_research_etime), 2024, 4, 3);
		pop.findViewById(R.id.slist_research_submit).performClick();
		waitUntil(() -> orders(lv) == 1 && texts(row(lv, 1)).startsWith("20240503110000005\n订餐\n已受理\n王五\n13900000003"));
	}

	@Test
	public void acceptsOneOrderAndRefusesAnother() throws Exception {
		LD_YuDing_slList sl = staffList();
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		LD_YuDing_slInfor d = open(sl, lv, 1);
		assertTrue(text(d, R.id.slinfor_info).startsWith("订单号：20240501113000001\n状态：待受理\n餐厅：第一食堂"));
		assertTrue(text(d, R.id.slinfor_info).endsWith("红烧肉饭  1份  ￥12.5\n鸡腿饭  1份  ￥10\n\n配送费：2元\n合计：24.5元"));
		tap(d, R.id.slinfor_accept);
		waitUntil(() -> text(d, R.id.slinfor_info).contains("状态：已受理"));
		assertEquals("受理成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.findViewById(R.id.slinfor_accept).getVisibility());
		assertEquals("2", order("1").getString("BookState"));
		assertEquals("2001", order("1").getString("SlUserID"));

		LD_YuDing_slInfor unpaid = open(sl, lv, 2);
		assertTrue(text(unpaid, R.id.slinfor_info).contains("状态：待支付"));
		assertEquals(View.GONE, unpaid.findViewById(R.id.slinfor_accept).getVisibility());

		LD_YuDing_slInfor pickup = open(sl, lv, 3);
		tap(pickup, R.id.slinfor_refuse);
		DC_OrderCancleActivity cancel = next(pickup, DC_OrderCancleActivity.class);
		assertEquals(View.GONE, cancel.findViewById(R.id.user_cancle).getVisibility());
		((EditText) cancel.findViewById(R.id.manage_cancle_reason)).setText("今日售罄");
		tap(cancel, R.id.cancle_submit);
		waitUntil(cancel::isFinishing);
		back(pickup, cancel);
		waitUntil(() -> text(pickup, R.id.slinfor_info).contains("状态：已拒绝"));
		assertEquals("0", order("4").getString("BookState"));
		assertEquals("今日售罄", order("4").getString("SlUserMemo"));
	}

	@Test
	public void savesPrinterAndSettingsThenPrintsDeliveryNote() throws Exception {
		BluetoothSocket socket = bluetooth();
		YDHQ_Main main = platform("zhangsan");
		main.findViewById(R.id.dc_sys_config).performClick();
		DC_ConfigActivity config = next(main, DC_ConfigActivity.class);
		tap(config, R.id.config_print);
		PrintConfigActivity pc = next(config, PrintConfigActivity.class);
		ListView devices = (ListView) pc.findViewById(R.id.print_bt_list);
		waitUntil(() -> devices.getChildCount() == 1);
		assertEquals("GP-58\n" + PRINTER, ((TextView) devices.getChildAt(0)).getText().toString());
		Thread.sleep(300);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		assertEquals("打印机 0: " + PRINTER, texts(row((ListView) pc.findViewById(R.id.print_conn_list), 0)).trim());
		EditText id = (EditText) pc.findViewById(R.id.print_id);
		EditText chars = (EditText) pc.findViewById(R.id.print_charcount);
		id.setText("3");
		chars.setText("48");
		tap(pc, R.id.print_config_save);
		assertEquals("charCount仅允许为32,42,48,64", ShadowToast.getTextOfLatestToast());
		id.setText("0");
		chars.setText("40");
		tap(pc, R.id.print_config_save);
		assertEquals("", PublicUtils.getUserData("PRINT3") + PublicUtils.getUserData("PRINT0"));
		chars.setText("48");
		tap(pc, R.id.print_config_save);
		assertEquals("48", PublicUtils.getUserData("PRINT0"));

		main.findViewById(R.id.tv_pingtai_dc_dcgl).performClick();
		LD_YuDing_slList sl = next(main, LD_YuDing_slList.class);
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		waitUntil(() -> orders(lv) == 3);
		LD_YuDing_slInfor d = open(sl, lv, 3);
		tap(d, R.id.slinfor_print);
		String note = printed(socket);
		assertTrue(note, note.contains("#004示例学院帮打饭平台\n"));
		assertTrue(note, note.contains("订单号: 20240503100000004\n"));
		assertTrue(note, note.contains("红烧肉饭" + sp(12) + "2" + sp(6) + "25.0\n"));
		assertTrue(note, note.contains("合计:￥25.0\n"));
	}

	@Test
	public void printLayoutForPickupAndDelivery() throws Exception {
		PublicUtils.saveUserData("PRINT_CONN", PRINTER);
		String pickup = print("4", bluetooth());
		assertTrue(pickup, pickup.contains("订单类型:自取\n"));
		assertTrue(pickup, pickup.contains("地址:餐厅自取\n"));
		assertFalse(pickup, pickup.contains("送餐时间"));
		assertTrue(pickup, pickup.contains("备注:不要香菜\n"));
		ShadowBluetoothDevice.reset();
		TestSupport.server("Catering", "markPaid", "20240501120000002");
		String delivery = print("2", bluetooth());
		assertTrue(delivery, delivery.contains("订单类型:外卖\n"));
		assertTrue(delivery, delivery.contains("电话:13800000002" + sp(7) + "姓名:李四\n"));
		assertTrue(delivery, delivery.contains("送餐时间:2024-5-1 12:30\n"));
		assertTrue(delivery, delivery.contains("支付方式:在线支付\n"));
		assertTrue(delivery, delivery.contains("合计:￥18.0\n" + sp(29) + "应付:￥0.00"));
	}

	@Test
	public void notifyServicePlaysInsideItsWindowOnly() throws Exception {
		YDHQ_Main main = platform("zhangsan");
		main.findViewById(R.id.dc_sys_config).performClick();
		DC_ConfigActivity config = next(main, DC_ConfigActivity.class);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OrderNotifyService.class.getName(), started.getComponent().getClassName());
		ServiceController<OrderNotifyService> sc = Robolectric.buildService(OrderNotifyService.class, started);
		// 查询间隔改为 0.3 秒，测试不等一分钟
		sc.get().setSleepTime(300);

		((EditText) config.findViewById(R.id.config_start)).setText(clock(2));
		((EditText) config.findViewById(R.id.config_end)).setText(clock(3));
		Thread.sleep(300);
		sc.create();
		config.findViewById(R.id.config_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		android.media.SoundPool pool = ReflectionHelpers.getField(sc.get(), "soundpool");
		Thread.sleep(700);
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.teach));

		((EditText) config.findViewById(R.id.config_start)).setText(clock(-1));
		((EditText) config.findViewById(R.id.config_end)).setText(clock(2));
		tap(config, R.id.config_save);
		waitUntil(() -> shadowOf(pool).wasResourcePlayed(R.raw.teach));
		sc.destroy();
	}

	@Test
	public void configRefusesBadValues() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		DC_ConfigActivity config = Robolectric.buildActivity(DC_ConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.config_minutes)).setText("0");
		tap(config, R.id.config_save);
		assertEquals("查询间隔应为1-9999分钟", ShadowToast.getTextOfLatestToast());
		((EditText) config.findViewById(R.id.config_minutes)).setText("5");
		((EditText) config.findViewById(R.id.config_end)).setText("24:00");
		tap(config, R.id.config_save);
		assertEquals("时间格式应为 时:分，如 08:00", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsCloseWithoutPermissionOrWhenTheCheckFails() throws Exception {
		YDHQ_Main main = platform("lisi");
		main.findViewById(R.id.yingyee).performClick();
		Activity_baobiao reports = next(main, Activity_baobiao.class);
		waitUntil(reports::isFinishing);
		assertEquals("没有权限进入", ShadowToast.getTextOfLatestToast());

		main = platform("zhangsan");
		main.findViewById(R.id.yingyee).performClick();
		Activity_baobiao allowed = next(main, Activity_baobiao.class);
		waitUntil(() -> ReflectionHelpers.getField(allowed, "pandaun") != null);
		assertFalse(allowed.isFinishing());

		TestSupport.server("BackendServer", "answerNext", "IsCyfwUser", null);
		main.findViewById(R.id.yingyee).performClick();
		Activity_baobiao failed = next(main, Activity_baobiao.class);
		waitUntil(failed::isFinishing);
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreKeepsTheSearchedPerson() throws Exception {
		TestSupport.server("Catering", "copyOrders", "4", 10);
		TestSupport.server("BackendServer", "set", "orders", "ID", "2", "dcTime", "2024-05-09 12:00:00");
		LD_YuDing_slList sl = staffList();
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		sl.findViewById(R.id.wode_dingcan_list_research).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.slist_research_person)).setText("王五");
		pop.findViewById(R.id.slist_research_submit).performClick();
		waitUntil(() -> texts(row(lv, 1)).contains("\n王五\n"));
		settle(sl);
		loadMore(lv);
		waitUntil(() -> orders(lv) > 10);
		assertEquals(11, orders(lv));
		assertTrue(texts(row(lv, 11)).contains("\n王五\n"));
	}

	/** 数量请求（每次列表应答后发出）未回时点标签：两个应答同时等待处理，各按自己的解析 */
	@Test
	public void listAndCountAnswersStayApart() throws Exception {
		LD_YuDing_slList sl = staffList();
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		ReflectionHelpers.callInstanceMethod(sl, "getDateInfor1");
		sl.findViewById(R.id.tv_sl_state2).performClick();
		Thread.sleep(1000);
		waitUntil(() -> orders(lv) == 1 && texts(row(lv, 1)).contains("\n已受理\n"));
		assertEquals("3", text(sl, R.id.one));
	}

	@Test
	public void staffListRules() throws Exception {
		TestSupport.server("Catering", "copyOrders", "7", 100);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long done = f.parse("2024-05-04 13:00:00").getTime() + 150 * 60000;
		TestSupport.server("BackendServer", "set", "orders", "ID", "9", "WcUserTime", "/Date(" + done + "+0800)/");
		LD_YuDing_slList sl = staffList();
		XListView lv = (XListView) sl.findViewById(R.id.sl_list_view);
		assertEquals("99+", text(sl, R.id.six));
		long days = (System.currentTimeMillis() - f.parse("2024-05-01 11:30:00").getTime()) / 86400000;
		assertTrue(texts(row(lv, 1)).endsWith("等待时间：" + days + "天\n"));

		sl.findViewById(R.id.tv_sl_state3).performClick();
		waitUntil(() -> orders(lv) == 1 && texts(row(lv, 1)).endsWith("等待时间：2小时\n"));
		settle(sl);

		sl.findViewById(R.id.tv_pc_state0).performClick();
		waitUntil(() -> orders(lv) == 10 && texts(row(lv, 10)).contains("2024-05-04 11:09:00"));
		loadMore(lv);
		waitUntil(() -> orders(lv) == 20);
		assertTrue(texts(row(lv, 11)).contains("2024-05-04 11:10:00"));
		assertTrue(texts(row(lv, 20)).contains("2024-05-04 11:19:00"));
	}

	/** 从首页（user 已登录）切到平台 */
	private static YDHQ_Main platform(String user) throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), user);
		YDHQ_Main main = Robolectric.buildActivity(YDHQ_Main.class).setup().get();
		main.findViewById(R.id.main_tab_pt).performClick();
		return main;
	}

	/** 张三：平台 → 订餐管理，等列表与数量角标加载完 */
	private static LD_YuDing_slList staffList() throws Exception {
		YDHQ_Main main = platform("zhangsan");
		main.findViewById(R.id.tv_pingtai_dc_dcgl).performClick();
		LD_YuDing_slList sl = next(main, LD_YuDing_slList.class);
		waitUntil(() -> !text(sl, R.id.one).equals("0"));
		return sl;
	}

	/** 等列表之后的数量请求也处理完（result 为最后处理的应答） */
	private static void settle(LD_YuDing_slList sl) throws Exception {
		waitUntil(() -> ("" + ReflectionHelpers.<String>getField(sl, "result")).contains("TimeID"));
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
	}

	/** 列表中的订单数（不含下拉头和加载更多） */
	private static int orders(XListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	private static void loadMore(XListView lv) {
		((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).performClick();
	}

	/** 点列表第 i 个订单，等受理详情加载完 */
	private static LD_YuDing_slInfor open(LD_YuDing_slList sl, XListView lv, int i) throws Exception {
		row(lv, i).findViewById(R.id.sl_list).performClick();
		LD_YuDing_slInfor d = next(sl, LD_YuDing_slInfor.class);
		waitUntil(() -> d.findViewById(R.id.slinfor_print).getVisibility() == View.VISIBLE);
		return d;
	}

	private static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 打开订单 id 的受理详情并打印 */
	private static String print(String id, BluetoothSocket socket) throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "zhangsan");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LD_YuDing_slInfor.class).putExtra("InfoID", id);
		LD_YuDing_slInfor d = Robolectric.buildActivity(LD_YuDing_slInfor.class, it).setup().get();
		waitUntil(() -> d.findViewById(R.id.slinfor_print).getVisibility() == View.VISIBLE);
		tap(d, R.id.slinfor_print);
		return printed(socket);
	}

	/** 开启蓝牙并配对打印机 GP-58；返回打印服务将连上的插座 */
	private static BluetoothSocket bluetooth() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothDevice printer = bt.getRemoteDevice(PRINTER);
		shadowOf(printer).setName("GP-58");
		shadowOf(bt).setBondedDevices(Collections.singleton(printer));
		return printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** 打印机收到的一联（到末尾的走纸 4 行 ESC d 4 为止），按 GBK 解码 */
	private static String printed(BluetoothSocket socket) throws Exception {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + 10000;
		while (!new String(out.toByteArray(), "ISO-8859-1").endsWith("\u001bd\u0004")) {
			assertTrue("nothing printed", System.currentTimeMillis() < end);
			if (in.available() > 0) {
				out.write(in.read());
			} else {
				Thread.sleep(10);
			}
		}
		return new String(out.toByteArray(), "GBK");
	}

	private static String sp(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}

	/** 现在加 minutes 分钟的 时:分（限在当天内） */
	private static String clock(int minutes) {
		Calendar now = Calendar.getInstance();
		int m = Math.max(0, Math.min(1439, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes));
		return String.format("%02d:%02d", m / 60, m % 60);
	}
}

/*
 * Prints a delivery note on an ESC/POS printer through the print service inherited from Print.
 * print32 sends one copy per requested count, with each copy's commands freshly built by
 * printFormat from the note. printFormat lays out a centred bold header, then left-aligned order
 * details, optional contact and address lines, the dish table, the fees and totals, and finally
 * the time and a 1-based copy number. The padding comes from the inherited space helper, and the
 * count field is reused for dish rows.
 */
package com.bravara.print;

import com.gprinter.command.EscCommand;
import com.bravara.utils.TimeUtil;

import java.util.List;

public class PrintYNCJ extends Print {
	
	private static final String LINE="--------------------------------\n";
	
	/**
	 * When note is null, print32 sends nothing.
	 */
	private YNCJDeliveryNote note;
	
	public PrintYNCJ(int id, YNCJDeliveryNote note) {
		super(id);
		this.note = note;
	}

	@Override
	protected void print32(int per) {
		
		if(note != null)
		{
			for(int i = 0; i < per; i++)
			{
				// Each copy gets its own command buffer, so the copy number printed at the bottom
				// differs per copy.
				ps.doPrint(printID, printFormat(i));
				// The calling thread is blocked for 3 seconds after every copy, including the
				// last. An interruption is only logged, and the loop continues.
				try {
					// 每联打印之间等待
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	private EscCommand printFormat(int index) {
		EscCommand esc = new EscCommand();
		// 走纸2行
		esc.addPrintAndFeedLines((byte) 2);
		esc.addSelectCodePage(EscCommand.CODEPAGE.UYGUR);
		esc.addSelectKanjiMode();
		// 设置打印居中
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		// 设置打印字体大小
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON,
				EscCommand.ENABLE.OFF);
		// 设置字符内容
		String order = note.getOrderNo();
		// The header uses the last three characters of the order number, so an order ending in
		// "047" prints "#047" followed by the title. This needs an order number at least three
		// characters long.
		String no = order.substring(order.length()-3);
		esc.addText("#" + no + note.getTitle() + "\n");
		esc.addPrintAndLineFeed();
		// 设置打印居左
		esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,
				EscCommand.ENABLE.OFF);
		
		esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
		
		// 开始填充内容信息
		esc.addText(space(9) + "餐厅名称:" + note.getCanteenName() + "\n");
		esc.addText(space(9) + "订单号: " + note.getOrderNo() + "\n");
		esc.addText(space(9) + "订单时间:" + note.getOrderTime() + "\n");
		esc.addText(space(9) + "支付方式:" + note.getPayType() + "\n");
		esc.addText(space(9) + "订单类型:" + note.getOrderType() + "\n");
		esc.addText(space(9) + LINE);
		
		// 如果不是点餐.. 则多出一些信息
		if(!note.getOrderType().equals("点餐")) {
			esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF,EscCommand.ENABLE.OFF);
			// 电话与姓名之间的空格数
			int count = 22 - (note.getTel().length() + note.getName().length() * 2);
			
			esc.addText(space(9) + "电话:" + note.getTel() 
					+ space(count) + "姓名:" + note.getName() +"\n");
			esc.addText(space(9) + "地址:" + note.getAddress() + "\n");
			// 到店自取 不需要填写送餐时间
			if(!note.getAddress().contains("自取")) {
				esc.addText(space(9) + "送餐时间:" + note.getDeliverTime() + "\n");
			}
			esc.addText(space(9) + LINE);
		}
		
		List<Dish> dishs = note.getItem();
		
		esc.addText(space(9) + "商品" + space(16) + "数量" 
				+space(3)+"金额"+space(1)+"\n");
		esc.addPrintAndLineFeed();
		// 打印商品数据
		for (Dish dish : dishs) {
			// Dish names are counted as two columns per character within 20 columns. A 4-character
			// name gets 12 spaces, and a count of "2" gets 6 spaces before the total.
			this.count = 20 - dish.getName().length() * 2;
			int spacesBeforeTotal = 7 - dish.getCount().length();
			esc.addText(space(9) + dish.getName() + space(this.count) + dish.getCount() 
					+ space(spacesBeforeTotal) + dish.getTotal() + "\n");
		}
		
		// 走纸2行
		esc.addPrintAndFeedLines((byte) 2);
		
		esc.addText(space(9) +"配送费"+ space(21) + note.getDeliveryPrice()
				+"\n");
		
		esc.addPrintAndLineFeed();
		esc.addText(space(9) + "备注:"+note.getRemark()+"\n");
		esc.addText(LINE);
		esc.addText(space(29) + "合计:￥" + note.getTotal() +"\n");
		// If the pay type contains the online-payment text, the payable amount prints as 0.00.
		// Otherwise it repeats the total.
		if (note.getPayType().contains("在线支付")){
			esc.addText(space(29) + "应付:￥0.00" + " \n");
		} else {
			esc.addText(space(29) + "应付:￥" + note.getTotal() +"\n");
		}
		
		esc.addPrintAndLineFeed();
		esc.addText(space(9) + "食堂联系电话:" + note.getChargeTel() + "\n");
		esc.addPrintAndLineFeed();
		// 居中
		esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
		
		esc.addText(TimeUtil.getNow());
		
		// index starts at 0, so the first copy prints as copy 1.
		esc.addText(space(9) + "第" + (index + 1) + "联\n");
		
		esc.addPrintAndFeedLines((byte) 4);
	
		return esc;
	}

}

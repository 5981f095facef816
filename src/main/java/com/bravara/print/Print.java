package com.bravara.print;

/**
 * 打印基类：子类按每行 32 字符排版（print32），由 print 在后台线程执行
 */
public abstract class Print {
	/** 打印机 id（打印机设置中连接列表的位置） */
	protected int printID;
	/** 打印服务 */
	protected PrintService ps = PrintService.getInstance();
	/** 排版用的计数 */
	protected int count;

	public Print(int id) {
		this.printID = id;
	}

	/** n 个空格，n 小于 1 时为 "" */
	protected String space(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * 打印 per 联
	 */
	protected abstract void print32(int per);

	/** 在后台线程打印 per 联 */
	public void print(final int per) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				print32(per);
			}
		}).start();
	}
}

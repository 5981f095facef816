/* Stand-in for the printer SDK's EscCommand: collects real ESC/POS bytes (text in GBK) for a
 * receipt printer; getCommand() gives the bytes so far. */
package com.gprinter.command;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class EscCommand {

	public enum CODEPAGE {
		PC437(0), UYGUR(30);

		private final int value;

		CODEPAGE(int value) {
			this.value = value;
		}
	}

	public enum JUSTIFICATION {
		LEFT(0), CENTER(1), RIGHT(2);

		private final int value;

		JUSTIFICATION(int value) {
			this.value = value;
		}
	}

	public enum FONT {
		FONTA, FONTB
	}

	public enum ENABLE {
		OFF, ON
	}

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private void add(int... bytes) {
		for (int b : bytes) {
			buffer.write(b);
		}
	}

	/** ESC d n: 打印并走纸 n 行 */
	public void addPrintAndFeedLines(byte n) {
		add(0x1B, 0x64, n);
	}

	/** ESC t n: 选择字符代码页 */
	public void addSelectCodePage(CODEPAGE page) {
		add(0x1B, 0x74, page.value);
	}

	/** FS &: 进入汉字模式 */
	public void addSelectKanjiMode() {
		add(0x1C, 0x26);
	}

	/** ESC a n: 对齐方式 */
	public void addSelectJustification(JUSTIFICATION just) {
		add(0x1B, 0x61, just.value);
	}

	/** ESC ! n: 字体 B(bit0)、加粗(bit3)、倍高(bit4)、倍宽(bit5)、下划线(bit7) */
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight,
			ENABLE doubleWidth, ENABLE underline) {
		int n = 0;
		if (font == FONT.FONTB) {
			n |= 0x01;
		}
		if (emphasized == ENABLE.ON) {
			n |= 0x08;
		}
		if (doubleHeight == ENABLE.ON) {
			n |= 0x10;
		}
		if (doubleWidth == ENABLE.ON) {
			n |= 0x20;
		}
		if (underline == ENABLE.ON) {
			n |= 0x80;
		}
		add(0x1B, 0x21, n);
	}

	/** 文本按 GBK 编码 */
	public void addText(String text) {
		if (text != null) {
			byte[] bytes = text.getBytes(Charset.forName("GBK"));
			buffer.write(bytes, 0, bytes.length);
		}
	}

	/** LF: 打印并换行 */
	public void addPrintAndLineFeed() {
		add(0x0A);
	}

	public byte[] getCommand() {
		return buffer.toByteArray();
	}
}

/*
 * Draws the splash, the SMS registration prompt and the failure screen, and turns key presses into
 * the next screen to draw. paint records the screen number it draws, and handleKey acts on that
 * recorded number, so a screen must be painted before its keys take effect. Choosing 否, or
 * pressing any key on the failure screen, reports onRegOver(false). A successful open and send
 * reports onRegOver(true), and a failed one returns 2 for the failure screen.
 */
package app.registration;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mgb.emulator.midlet20.MFCMIDlet;

/**
 * 启动画面和短信注册界面；
 * 画面 0 为启动画面，画面 1 为注册提示，画面 2 为注册失败
 */
public final class RegisterScreen
{
	// 注册短信的号码和内容
	private static final String SMS_NUMBER = "10668888";
	private static final String SMS_TEXT = "MFC REG";

	private MFCMIDlet midlet;
	private int rightSoftKey, leftSoftKey, fireKey, upKey, downKey;
	private Image logoImage;
	// 当前画面
	private int frame;
	// 0 选中“是”，1 选中“否”
	private int choice;


	public RegisterScreen(MFCMIDlet midlet, int rightSoftKey, int leftSoftKey, int fireKey, int upKey, int downKey)
	{
		this.midlet = midlet;
		this.rightSoftKey = rightSoftKey;
		this.leftSoftKey = leftSoftKey;
		this.fireKey = fireKey;
		this.upKey = upKey;
		this.downKey = downKey;
	}


	public final void initScreen()
	{
		frame = 0;
		choice = 0;
		// If the logo fails to load, logoImage stays null and paint draws only the text.
		try { logoImage = Image.createImage("/logo.png"); }
		catch (IOException ioe) { }
	}


	public final void releaseImages()
	{
		logoImage = null;
	}


	public final void paint(int frame, Graphics g)
	{
		this.frame = frame;
		// The sizes come from DeviceConfig's canvas, so configure must have run before painting.
		int width = DeviceConfig.getActiveCanvas().getWidth();
		int height = DeviceConfig.getActiveCanvas().getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		switch (frame)
		{
			case 0:
				if (logoImage != null)
					g.drawImage(logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(0x550000);
				g.drawString("MFC", width / 2, height - 30, Graphics.BOTTOM | Graphics.HCENTER);
				break;
			case 1:
				g.setColor(0x000000);
				g.drawString("发送短信注册？", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
				g.setColor(choice == 0 ? 0x550000 : 0x999999);
				g.drawString("是", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
				g.setColor(choice == 1 ? 0x550000 : 0x999999);
				g.drawString("否", width / 2, height / 2 + 25, Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				g.setColor(0x000000);
				g.drawString("注册失败", width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0x999999);
				g.drawString("按任意键继续", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}


	/**
	 * 处理注册界面的按键，返回下一个要绘制的画面，负数表示不绘制
	 */
	public final int handleKey(int key)
	{
		// 注册失败后任意键进入游戏，与“否”相同
		if (frame == 2)
			choice = 1;
		else if (frame != 1)
			return -1;
		else if (key == upKey || key == downKey)
		{
			// Flips between 0 and 1, so up and down both move to the other option.
			choice ^= 1;
			return 1;
		}
		// 右软键即“否”，确定键和左软键确认当前选择
		else if (key == rightSoftKey)
			choice = 1;
		else if (key != fireKey && key != leftSoftKey)
			return -1;
		// showIntro 已经刷新了画面 0
		if (choice == 1)
		{
			midlet.onRegOver(false);
			return 0;
		}
		SmsSender sender = SmsSender.getInstance();
		// Registration succeeds only when both open and send succeed. If either fails, screen 2 is
		// shown.
		if (sender.open(SMS_NUMBER) && sender.send(SMS_TEXT))
		{
			midlet.onRegOver(true);
			return -1;
		}
		return 2;
	}
}

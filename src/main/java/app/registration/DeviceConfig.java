/*
 * Process-wide device settings. configure sets the frame skip and creates one JoypadInput canvas
 * on its first call, and getActiveCanvas returns that canvas.
 */
package app.registration;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * 设备配置：选择画布和跳帧数；
 */
public final class DeviceConfig
{
	/**
	 * 两个绘制帧之间跳过的帧数，交给 NMOS6502.SKIPFRAME；
	 */
	public static int skipFrame;
	private static GameCanvas activeCanvas;


	public static void configure(boolean pc)
	{
		// PC 不跳帧，手机每绘制一帧跳过一帧
		skipFrame = pc ? 0 : 1;
		// 画布只创建一次；MainCanvas 的构造方法读取 MFCMIDlet.instance
		if (activeCanvas == null)
			activeCanvas = new JoypadInput();
	}


	public static GameCanvas getActiveCanvas()
	{
		// Null until configure has run.
		return activeCanvas;
	}
}

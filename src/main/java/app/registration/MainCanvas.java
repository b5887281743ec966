/*
 * A full-screen GameCanvas that first drives the registration and splash frames through
 * RegisterScreen. Once showIntro's timer has started the emulator, it turns the soft keys into a
 * pause menu for saving, loading, key help and about. All drawing goes to one off-screen Graphics
 * and appears only on flushGraphics. keyPressed routes on two flags: menuActive switches from
 * registration handling to menu handling, and menuOpen separates the open menu or exit prompt from
 * play. The menu position is packed into menuState, which the draw methods read to choose
 * highlights.
 */
package app.registration;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import mgb.emulator.midlet20.MFCMIDlet;

/**
 * 主画布输出类；
 * 提供游戏的绘图操作，提供游戏可见的GRAPHICS实例
 */
public class MainCanvas extends GameCanvas
{
	
    /**
     * Receives keys only while menuActive is false.
     */
    private RegisterScreen registerScreen;
    // 是否可以激活按键功能
	private boolean menuActive = false;
    
    // 屏幕渲染时使用的GRAPHICS句柄持有
    private Graphics graphics;
    
    
	
	/**
	 * Loaded once in showIntro's timer task; softkeyImage staying null means loading has not
	 * succeeded.
	 */
	private Image softkeyImage;
    private Image logoImage;
    private Image keyImage;
    /**
     * Lower edge of the menu area and text baseline of the 25-pixel soft-key bar that sits above
     * it; stays 0 until showIntro's task sets it.
     */
    private int bottomY;
    private boolean menuOpen;

    /**
     * Values 0 and 1 mean the exit prompt with 是 or 否 highlighted. Otherwise bits 4-7 hold the
     * menu item 1-4, bits 8-11 the 1-based highlighted save slot, and bits 12-15 the load slot,
     * where 0 means none. Example: 0x210 is 存档 with slot 2 highlighted.
     */
    private int menuState;
    /**
     * A value of "" means the slot time has not been fetched yet; it also stays "" when no save
     * exists.
     */
    private String[] saveSlots;
    /**
     * The order matches menu items 1-4 in menuState, so item n is drawn from index n-1.
     */
    private static final String[] MENU_STRINGS =
    {"存档", "读档", "键盘", "关于"};
    private static final int[] VERSION = {1, 0, 1, 1};
    /**
     * The second line is built from VERSION as 1.0.1.1. drawAbout prints exactly these six lines.
     */
    private static final String[] ABOUT_STRINGS =
    {
        "MFC", "版本："
            + VERSION[0] + "." + VERSION[1]
            + "." + VERSION[2] + "." + VERSION[3],
        "更多游戏下载请到", "www.games.example",
        "MFC 让你在JAVA手机上", "享受专业级的FC游戏！"
    };
	
	
	
    
    public MainCanvas()
    {
        // 调用父类构造方法，不抑制键盘事件；
        super(false);
		
		// 全屏显示
        this.setFullScreenMode(true);
        // The single handle is kept so that every draw method and flushGraphics share one
        // off-screen buffer.
        graphics = this.getGraphics();
        registerScreen = new RegisterScreen(MFCMIDlet.instance, -7, -6, -5, -1, -2);
        
        
        
        // 临时变量初始化
        softkeyImage = null;
        // Three entries, matching the 1-3 slot range used in menuState.
        saveSlots = new String[3];
        menuOpen = false;
    }



	/**
	 *  显示游戏启动画面；
	 */
	public final void showSplash()
	{
		// Frame 0 shows for 1500 ms and then frame 1 appears. Once menuActive is true, only
		// initScreen runs.
		registerScreen.initScreen();
        if (!menuActive)
        {
            registerScreen.paint(0, graphics);
            this.flushGraphics();
            try
            { Thread.sleep(1500); }
            catch (InterruptedException ie)
            { }
            registerScreen.paint(1, graphics);
            this.flushGraphics();
        }
	}


	/** 
	 * 获取可能的图形句柄画布
	 */
	public Graphics getGraphics()
	{
		return super.getGraphics();	
	}
	

    /**
     * 按键事件处理；
     */
    public void keyPressed(int key)
    {
		// 切换状态按键事件处理
        if (menuActive)
        {
			// 菜单按键事件处理
            if (menuOpen)
            {
                switch (key)
                {
		    		// 软键：关闭菜单并继续游戏
                    case -7:
                    // Either soft key closes the menu or the exit prompt and resumes, whatever
                    // menuState holds; returning here skips the flush.
                    case -6:
                        menuOpen = false;
                        EmulatorFactory.getEmulator().resume();
                        return;
					// 中键
                    case -5:
                        // 退出游戏键
                        if (menuState == 0)
                        { MFCMIDlet.exit(); return; }
                        // 返回游戏键
                        else if (menuState == 1)
                        {
                            menuOpen = false;
                            EmulatorFactory.getEmulator().resume();
                            return;
                        }
                        // Items 1-4 are 存档, 读档, 键盘 and 关于.
                        int group = (menuState & 0xf0) >>> 4;
                        if (group == 1)
                        {
                            int index = (menuState & 0xf00) >>> 8;
                            // 尚未选择存档：进入存档选择
                            if (index == 0)
                            {
                                // The first confirm on 存档 only highlights slot 1 (0x10 becomes
                                // 0x110); the next confirm saves.
                                menuState |= 0x100;
                                drawSaveSlots(0);
                            }
                            // 保存到当前选中的{index-1}状态键
                            else
                            {
                                // Saves into 0-based slot index-1, then refreshes that slot's
                                // string and redraws it highlighted.
                                EmulatorFactory.getEmulator().statusSave(index - 1);
                                saveSlots[index - 1] = formatSaveTime(index - 1);
                                drawSaveSlots(index - 1);
                            }
                        }
                        // 读取模式
                        else if (group == 2)
                        {
                            int index = (menuState & 0xf000) >>> 12;
                            // 可以选中的接口
                            if (index != 0)
                            {
                                // 当前存档时间不能为空
                                if (saveSlots[index -1] != "")
                                {
                                    // 读取第{index-1}相应的状态并继续游戏
                                    menuOpen = false;
                                    // Runs only when the slot string is not "". Otherwise the
                                    // return skips the flush and the menu stays as drawn.
                                    EmulatorFactory.getEmulator().statusLoad(index - 1);
                                    EmulatorFactory.getEmulator().resume();
                                }
                                return;
                            }
                            // 尚未选择存档：进入存档选择
                            else
                            {
                                // For example, 0x20 becomes 0x1020, with load slot 1 highlighted.
                                menuState |= 0x1000;
                                drawSaveSlots(0);
                            }
                        }
                        else if (group == 3)
                        {
                            // 按键信息键
                            drawKeyHelp();
                        }
                        else if (group == 4)
                        // 关于信息键
                        drawAbout();
                        // Each confirm path that draws ends here and is flushed below.
                        break;
                    // 右
                    case -4:
                        // 退出提示时的右键：选中“否”
                        if (menuState == 0)
                        {
                            // Right moves from 是 (0) to 否 (1).
                            menuState = 1;
                            drawExitPrompt();
                            break;
                        }
                        // 其他情况的右键：选择下一个菜单项
                        int index = ((menuState & 0xf0) >>> 4);
                        // menuState > 1 excludes the exit prompt, and index < 4 stops at 关于.
                        // Masking with 255 drops any slot choice; for example, 0x210 becomes 0x10
                        // and then 0x20.
                        if (menuState > 1 && index < 4)
                        {
                            menuState &= 255;
                            menuState += 0x10;
                            drawMenuBackground();
                            drawMenu();
                            break;
                        }
                        // 排除以上情况，返回
                        else return;
                    // 左
                    case -3:
                        // 退出提示时的左键：选中“是”
                        if (menuState == 1)
                        {
                            menuState = 0;
                            drawExitPrompt();
                            break;
                        }
                        // 选择上一个菜单项
                        index = ((menuState & 0xf0) >>> 4);
                        // index > 1 stops at 存档. On the exit prompt with 否 selected the index is
                        // 0, so left only reaches this point from 否 through the branch above.
                        if (index > 1)
                        {
                            menuState &= 255;
                            menuState -= 0x10;
                            drawMenuBackground();
                            drawMenu();
                            break;
                        }
                        else return;
                    // Moves the highlighted save or load slot down, up to slot 3. The old 1-based
                    // index equals the new 0-based slot; for example, index 1 draws slot 1 and
                    // becomes 2.
                    case -2:
                        // 仅在选中了新的保存时按下
                        index = (menuState & 0xf00) >>> 8;
                        if (index > 0 && index < 3)
                        {
                            drawSaveSlots(index);
                            menuState += 0x100;
                            break;
                        }
                        // 仅在选中了读取时按下
                        index = (menuState & 0xf000) >>> 12;
                        if (index > 0 && index < 3)
                        {
                            drawSaveSlots(index);
                            menuState += 0x1000;
                            break;
                        }
                        else return;
                    // Moves up; index-2 is the new 0-based slot, so index 3 draws slot 1 and
                    // becomes 2. Navigation clears the slot bits, so at most one of the two fields
                    // is nonzero.
                    case -1:
                        // 仅在选中了新的保存时按下
                        index = (menuState & 0xf00) >>> 8;
                        if (index > 1)
                        {
                            drawSaveSlots(index - 2);
                            menuState -= 0x100;
                            break;
                        }
                        // 仅在选中了读取时按下
                        index = (menuState & 0xf000) >>> 12;
                        if (index > 1)
                        {
                            drawSaveSlots(index - 2);
                            menuState -= 0x1000;
                            break;
                        }
                        else return;
                    default:
                        return;
                }
                // Only break paths reach here, making their drawing visible.
                this.flushGraphics();
                return;
            }
			
			// 游戏中的软键事件处理
            else
            {
                switch (key)
                {
					// 软键：退出游戏提示
                    case -7:
                        // 退出游戏按键
                        EmulatorFactory.getEmulator().pause();
                        // The exit prompt opens with 否 highlighted.
                        menuState = 1;
                        drawMenuBackground();
                        drawExitPrompt();
                        break;
 					// 软键：打开菜单
                    case -6:
                        // 暂停游戏；
                        EmulatorFactory.getEmulator().pause();
                        // 显示相关菜单及背景信息
                        menuState = 0x30;
						// The menu opens on 键盘 (0x30). Resetting the strings to "" makes
						// drawSaveSlots fetch save times again.
						saveSlots[0] = "";
						saveSlots[1] = "";
						saveSlots[2] = "";
                        drawMenuBackground();
                        drawMenu();
                        break;
                    default:
                        return;
                }
                this.flushGraphics();
                // Keys other than the two soft keys returned earlier, so play continues untouched.
                menuOpen = true;
                return;
            }
        }
        
        // 初始化事件处理
  	    int frame = registerScreen.handleKey(key);
        // A negative frame means nothing to draw. Only frames 1 and 2 are flushed here; any other
        // frame is drawn into the buffer without being shown.
        if (frame > -1 && graphics != null)
        {
            registerScreen.paint(frame, graphics);
            switch (frame)
            {
                case 1:
                    this.flushGraphics();
                    break;
                case 2:
                    this.flushGraphics();
                    break;
            }
        }
		
    }


    
    /**
     * 绘制菜单背景、标志和底部的软键栏；
     */
    private void drawMenuBackground()
    {
        // Clears from the top down to bottomY. The logo is centred 40 pixels down, and the hint
        // sits 35 pixels above bottomY.
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, this.getWidth(), bottomY);
        graphics.drawImage(logoImage, (this.getWidth() - logoImage.getWidth()) / 2, 40, 0);
        graphics.setColor(0x999999);
        graphics.drawString("请用方向和确定键操作",
            this.getWidth() / 2, bottomY - 35,
            Graphics.BOTTOM | Graphics.HCENTER);
        // 软键栏
        graphics.setColor(0x550000);
        graphics.fillRect(0, bottomY - 25, this.getWidth(), 25);
    }


    /**
     * 关于界面的最终生成；
     */
    private void drawAbout()
    {
        graphics.setColor(0xffffff);
        // Clears only above the soft-key bar, so the menu labels stay visible.
        graphics.fillRect(0, 0, this.getWidth(), bottomY - 25);
        graphics.setColor(0x000000);
        // For example, bottomY 224 gives a delta of 33, placing the lines at y 5, 38, 71 ... 170.
        int delta = (bottomY - 25) / 6;
        for (int i = 0; i < 6; ++i)
            graphics.drawString(ABOUT_STRINGS[i], 5, 5 + i * delta, 0);
    }


    /**
     * 显示按键说明图；
     */
    private void drawKeyHelp()
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, this.getWidth(), bottomY - 25);
        // Left-aligned and vertically centred in the cleared area.
        graphics.drawImage(keyImage, 0, (bottomY - 25) / 2, Graphics.VCENTER | Graphics.LEFT);
    }


    /**
     * 左右选择条的绘图程序；
     */
    private void drawMenu()
    {
        // The menu item is 1-based in menuState; 0x30 whitens index 2 (键盘) and greys the rest,
        // with labels 40 pixels apart.
        int group = ((menuState & 0xf0) >>> 4) - 1;
        for (int i = 0; i < 4; ++i)
        {
            graphics.setColor(group == i ? 0xffffff : 0x7f7f7f);
            graphics.drawString(MENU_STRINGS[i], 5 + i * 40, bottomY,
                Graphics.BOTTOM | Graphics.LEFT);
        }
    }
    
    
    /**
     * 退出提示窗口；
     */
    private void drawExitPrompt()
    {
        // 0 whitens 是 and 1 whitens 否; the title is always grey. Nothing is cleared first, so each
        // call repaints the same strings in new colours.
        if (menuState == 0)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0x7f7f7f);
        graphics.drawString("是", 5, bottomY, Graphics.BOTTOM | Graphics.LEFT);
        graphics.setColor(0x7f7f7f);
        graphics.drawString("退出游戏？", this.getWidth() / 2, bottomY, Graphics.BOTTOM | Graphics.HCENTER);
        if (menuState == 1)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0x7f7f7f);
        graphics.drawString("否", this.getWidth() - 5, bottomY, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    
    /**
     * 使用闪屏的形式进入游戏；
     */
    public final void showIntro()
    {
        // Frame 0 is flushed at once; the rest runs 200 ms later on a Timer thread.
        registerScreen.paint(0, graphics);
        this.flushGraphics();
        // 延迟 200 毫秒后释放启动画面资源并启动游戏
        (new Timer()).schedule(new TimerTask()
        {
            public final void run()
            {
                // The splash images are released and garbage collection is requested before the
                // emulator starts.
                registerScreen.releaseImages();
                System.gc();
                // 设置底部位置
                bottomY = MainCanvas.this.getHeight() >= 300 ? 224 : 168;
                MFCMIDlet.start();
                // An IOException leaves softkeyImage null, so the soft-key image is not drawn and
                // a later run tries loading again.
                if (softkeyImage == null)
                {
                    try
                    {
                        softkeyImage = Image.createImage("/softkey.png");
                        logoImage = Image.createImage("/logo.png");
                        keyImage = Image.createImage("/key.png");
                    }
                    catch (IOException ioe)
                    { }
                }
                
                if (softkeyImage != null)
                {
                    // Placed against the real screen bottom, not bottomY.
                    int top = MainCanvas.this.getHeight() - softkeyImage.getHeight();
                    graphics.drawImage(softkeyImage, 0, top, 0);
                    MainCanvas.this.flushGraphics();
                }
                // Only once the emulator runs and the images are loaded does keyPressed handle
                // the in-game soft keys and the menu.
                menuActive = true;
            }
        }, 200);
    }


    /**
     * 绘图存档区间；
     */
    private void drawSaveSlots(int current)
    {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, this.getWidth(), bottomY - 25);
        graphics.setColor(0x550000);
        // current is 0-based; the 30-pixel bar sits at 5 + current*32, so current 2 puts it at y
        // 69.
        graphics.fillRect(5, 5 + current * 32, this.getWidth() - 10, 30);
        for (int i = 0; i < 3; ++i)
        {
            // A slot still at "" calls formatSaveTime; a slot without a save keeps "" and is
            // fetched again on every redraw.
            graphics.setColor(i == current ? 0xffffff : 0x999999);
            // 空字符串表示尚未读取该存档的时间；
            if (saveSlots[i] == "")
                saveSlots[i] = formatSaveTime(i);
            // An empty slot is labelled with its 1-based number.
            if (saveSlots[i] == "")
                graphics.drawString("纪 录 " + (i + 1) + " (无)", 10, 4 + i * 32, 0);
            else
                graphics.drawString(saveSlots[i], 10, 4 + i * 32, 0);
        }
    }


    /**
     * 格式化当前的存档时间
     */
    private static String formatSaveTime(int index)
    {
        // A negative value means no save and yields "". Otherwise the value is split into hours,
        // minutes and seconds without zero-padding; 3725 gives 1:2:5.
        int time = EmulatorFactory.getEmulator().statusTime(index);
        if (time < 0)
            return "";
        else
            return (time / 3600) + ":" +
                ((time / 60) % 60) + ":" +
                    (time % 60);
    }
}

/*
 * Extends MainCanvas so that each key press first runs the parent's menu and registration handling
 * and is then recorded in the shared Joypad.joypCash array. Pressing a mapped key writes 65 into
 * its button's slot, and releasing it writes 64. Several phone keys can share one button; for
 * example, both KEY_NUM1 and KEY_NUM2 set KEY_UP. Keys outside the table change nothing.
 */
package app.registration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mgb.emulator.kernel.component.Joypad;

/**
 * 把手机按键映射到 Joypad 按键状态的画布。
 */
public final class JoypadInput
extends MainCanvas
{
	
	
	/** 
	 * 获取可能的图形句柄画布
	 */
	public final Graphics getGraphics(){
		return super.getGraphics();	
	}
	

    /**
     * 按键按下；65 表示按键按下
     */
    public final void keyPressed(int key)
    {
	    // The parent handles the key first and the Joypad write follows regardless, so a key
	    // pressed while the pause menu is open also updates joypCash.
	    super.keyPressed(key);
	    // Events that arrive while joypCash is null are dropped, not buffered.
	    if (Joypad.joypCash != null)
        	switch (key)
        	{
            	case Canvas.KEY_POUND:
                	Joypad.joypCash[Joypad.KEY_A] = 65;
                	break;
            	case Canvas.KEY_NUM9:
                	Joypad.joypCash[Joypad.KEY_B] = 65;
                	break;
            	case Canvas.KEY_NUM7:
                	Joypad.joypCash[Joypad.KEY_SELECT] = 65;
                	break;
            	// Each button accepts one negative key code plus one or more numeric or symbol
            	// keys.
            	case -5:
            	case Canvas.KEY_STAR:
                	Joypad.joypCash[Joypad.KEY_START] = 65;
                	break;
            	case -1:
            	case Canvas.KEY_NUM1:
            	case Canvas.KEY_NUM2:
                	Joypad.joypCash[Joypad.KEY_UP] = 65;
                	break;
            	case -2:
            	case Canvas.KEY_NUM8:
                	Joypad.joypCash[Joypad.KEY_DOWN] = 65;
                	break;
            	case -3:
            	case Canvas.KEY_NUM4:
                	Joypad.joypCash[Joypad.KEY_LEFT] = 65;
                	break;
            	case -4:
            	case Canvas.KEY_NUM5:
            	case Canvas.KEY_NUM6:
                	Joypad.joypCash[Joypad.KEY_RIGHT] = 65;
                	break;
            	default:
                	break;
        	}
	}


    /**
     * 按键释放；64 表示按键释放
     */
    public final void keyReleased(int key)
    {
    	// Unlike keyPressed, this does not call the superclass. The case table must match
    	// keyPressed exactly, or a pressed slot could keep 65 after release.
    	if (Joypad.joypCash != null)
			switch (key)
			{
        	case Canvas.KEY_POUND:
            	Joypad.joypCash[Joypad.KEY_A] = 64;
            	break;
        	case Canvas.KEY_NUM9:
            	Joypad.joypCash[Joypad.KEY_B] = 64;
            	break;
        	case Canvas.KEY_NUM7:
            	Joypad.joypCash[Joypad.KEY_SELECT] = 64;
            	break;
        	case -5:
        	case Canvas.KEY_STAR:
            	Joypad.joypCash[Joypad.KEY_START] = 64;
            	break;
        	case -1:
        	case Canvas.KEY_NUM1:
        	case Canvas.KEY_NUM2:
            	Joypad.joypCash[Joypad.KEY_UP] = 64;
            	break;
        	case -2:
        	case Canvas.KEY_NUM8:
            	Joypad.joypCash[Joypad.KEY_DOWN] = 64;
            	break;
        	case -3:
        	case Canvas.KEY_NUM4:
            	Joypad.joypCash[Joypad.KEY_LEFT] = 64;
            	break;
        	case -4:
        	case Canvas.KEY_NUM5:
        	case Canvas.KEY_NUM6:
            	Joypad.joypCash[Joypad.KEY_RIGHT] = 64;
            	break;
        	default:
            	break;
			}
    }
}

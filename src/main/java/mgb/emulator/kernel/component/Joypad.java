package mgb.emulator.kernel.component;

public class Joypad{
	// ============================================
    // KEY定義
    // ============================================
	//A button 　(joypCash[0])
	public static final int KEY_A		=	0;
	//B button （joypCash[1])
	public static final int KEY_B		=	1;
	//SELECT   （joypCash[2])
	public static final int KEY_SELECT	=	2;
	//START	 　（joypCash[3])
	public static final int KEY_START	=	3;
	//UP　　　 （joypCash[4])
	public static final int KEY_UP		=	4;
	//DOWN 	 　（joypCash[5])
	public static final int KEY_DOWN	=	5;
	//LEFT	 　（joypCash[6])
	public static final int KEY_LEFT	=	6;
	//RIGHT	 　（joypCash[7])
	public static final int KEY_RIGHT	=	7;

    /**
     * Must be assigned before init(), since init writes indexes 0 to 7. The KEY_ constants are the
     * indexes.
     */
    public static byte[] joypCash;

    /**
     * Clears all eight button slots.
     */
    public static void init() {
        joypCash[7] = 0;
        joypCash[6] = 0;
        joypCash[5] = 0;
        joypCash[4] = 0;
        joypCash[3] = 0;
        joypCash[2] = 0;
        joypCash[1] = 0;
        joypCash[0] = 0;
    }

}

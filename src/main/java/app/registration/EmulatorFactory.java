package app.registration;

import mgb.emulator.mfcfactory.Emulator;

/**
 * 模拟器单件：根据设定的模式和LCD句柄实例化合适的模拟器
 */
public final class EmulatorFactory {
	
	
	// 可能存在的模拟器实例
	private static Emulator emulator;
	
	/**
	 * 创建一个模拟器实例：
	 * 注意并不是所有的类型都可以使用；
	 * 
	 * @param type 模拟器类型，目前只支持 "mfc"
	 * @param mode 运行模式，"pc" 或 "midlet20"
	 * @param lcd LCD句柄
	 * @return 创建的模拟器，失败时为 null
	 */
	public static Emulator createEmulator(String type, String mode, Object lcd){
		
		// Classes are loaded by name, so only the implementation for the chosen mode has to be
		// present at runtime.
		Emulator emu = null;
		Class clazz = null;
			
		try {
			if("mfc".equals(type)){
				if("pc".equals(mode))
				{
					//  PC环境，配置模拟器
					DeviceConfig.configure(true);
					clazz = Class.forName("mgb.emulator.mfcfactory.pc.EmulatorApp");
				}
				
				else if("midlet20".equals(mode))
				{
					clazz = Class.forName("mgb.emulator.mfcfactory.midlet20.EmulatorMIDlet");
				}
				
				// 不在上述模式，则返回 null
				else return null;
				
				// 更新模拟器状态：
				emu = (Emulator) clazz.newInstance();
				emu.setLCDHandle(lcd);
				if(emu != null)	emulator = emu;
				return emu;
			}
			
		} catch (Exception ex) {
			// Any load or instantiation failure returns null and keeps the previously stored
			// emulator.
			return null;
		}
		
		return null;
	}
	
	
	/**
	 * 获取当前的模拟器实例
	 * @return 当前的模拟器实例
	 */
	public static Emulator getEmulator(){
		
		// Null until createEmulator has succeeded once; MainCanvas uses it without a null check.
		return emulator;
	}
}

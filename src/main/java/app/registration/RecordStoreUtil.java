package app.registration;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS 记录的读取工具；
 */
public final class RecordStoreUtil
{
	/**
	 * 把存储 name 的第 id 条记录复制到 buffer 的 start 处；存储或记录不存在时返回 false。
	 */
	public static boolean readRecord(String name, int id, byte[] buffer, int start)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			try { store.getRecord(id, buffer, start); }
			finally { store.closeRecordStore(); }
			return true;
		}
		catch (RecordStoreException e)
		{
			return false;
		}
	}
}

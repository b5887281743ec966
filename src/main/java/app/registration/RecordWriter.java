/*
 * Appends records to one named RMS store per writer. reset deletes the whole store. Each write
 * opens the store, appends one record and closes it again.
 */
package app.registration;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 记录写入器，每个存档槽一个 RMS 存储；
 */
public final class RecordWriter
{
	private String recordName;


	public RecordWriter(String name)
	{
		recordName = name;
	}


	public final void reset()
	{
		// 删除整个存储，之后写入的记录编号从 1 开始
		try { RecordStore.deleteRecordStore(recordName); }
		catch (RecordStoreException e) { }
	}


	public final void write(byte[] buffer, int offset, int length)
	{
		// 每次写入追加一条记录
		try
		{
			// The true flag creates the store when it is absent, as it is after reset.
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			store.addRecord(buffer, offset, length);
			store.closeRecordStore();
		}
		catch (RecordStoreException e) { }
	}
}

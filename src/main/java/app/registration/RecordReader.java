/*
 * Reads numbered records of one named store in sequence through RecordStoreUtil; rewind restarts
 * at record 1, and read returns the requested length on success or -1.
 */
package app.registration;

/**
 * 记录读取器，用于读取记录；
 */
public final class RecordReader
{
	private int recordIndex;
	private String recordName;


	public RecordReader(String name)
	{
		recordName = name;
	}
	

	public final void rewind()
	{
		recordIndex = 1;
	}


	public final int read(byte[] buffer, int startPosition, int length)
	{
		// The index advances even when the read fails.
		if (RecordStoreUtil.readRecord(recordName, recordIndex++, buffer, startPosition))
			return length;
		else
			return -1;
	}
}

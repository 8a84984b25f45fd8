package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**  Provides record managment functions */
public final class RecordStorage {

	/**
	 * Prefix added to the name of every record store
	 */
	private static String recordPrefix = "vp";

	/**
	 * Sets the current prefix to save records to rms stores of
	 */
	public static void setRecordPrefix( String prefix ) {
		// Affects only later calls; stores saved under the previous prefix keep their names.
		recordPrefix = prefix;
	}

	/**
	 * Saves a record to rms store. If it already exists then it is updated or new one created.
	 */
	public static void saveRecord( byte[] data, String recordName ) throws RecordStoreException
	{
		// The store name is the prefix followed by the record name, e.g. "vp" + "x" gives "vpx".
		recordName = recordPrefix + recordName;

		RecordStore rs = null;

		try {
			// Open and write a record
			rs = RecordStore.openRecordStore(recordName, true);
			// Each store keeps one record with id 1. In a new or empty store, setRecord throws
			// InvalidRecordIDException and the handler adds the record instead. RMS gives the
			// first record in a store id 1, so later saves update it.
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		}
		catch ( InvalidRecordIDException recordIdException )
		{
			// The store opened for the update is closed before it is opened again; the finally
			// below closes the second opening.
			close(rs);
			try {
				// Save as a new record
				rs = RecordStore.openRecordStore(recordName, true);
				rs.addRecord(data, 0, data.length);
			}
			catch ( RecordStoreFullException saveFullException ) {
				throw new RecordStoreException("RecordStore full trying to save " + recordName + "\n\n" + saveFullException.toString());
			}
			catch ( RecordStoreNotFoundException saveNFException ) {
				throw new RecordStoreException("RecordStore not found trying to save " + recordName + "\n\n" + saveNFException.toString());
			}
			catch ( RecordStoreNotOpenException saveNOException  ) {
				throw new RecordStoreException("RecordStore not open trying to save " + recordName + "\n\n" + saveNOException.toString());
			}
			finally  {
				try {
					rs.closeRecordStore();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		}
		catch ( RecordStoreFullException updateRSFException ) {
			close(rs);
			throw new RecordStoreException("RecordStore full trying to update " + recordName + "\n\n" + updateRSFException.toString());
		}
		catch ( RecordStoreNotFoundException updateRSNFException ) {
			close(rs);
			throw new RecordStoreException("RecordStore not found trying to update " + recordName + "\n\n" + updateRSNFException.toString());
		}
		catch ( RecordStoreNotOpenException updateRSNOException) {
			close(rs);
			throw new RecordStoreException("RecordStore not open trying to update " + recordName + "\n\n" + updateRSNOException.toString());
		}
	}

	/**
	 * Closes the store that a failed update opened; rs is null when opening it failed.
	 */
	private static void close( RecordStore rs ) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException ignored) {
		}
	}

	/**
	 * Saves an integer rms record store. If it already exists then it is updated or new one created.
	 */
	public static void saveInt( int value, String recordName ) throws IOException, RecordStoreException
	{
		ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(recordBytes);

		try
		{
			// Four bytes, big-endian, which is the layout bytesToInt reads back.
			dos.writeInt(value);
			// saveRecord adds the record prefix itself
			saveRecord(recordBytes.toByteArray(), recordName);
		}
		catch ( RecordStoreException rsex ) {
			throw rsex;
		}
		catch ( IOException ioex ) {
			throw ioex;
		}
	}

	/**
	 * Read in a record found in the given record store. If no record store exists it creates and empty one.
	 */
	public static byte[] loadRecord(String recordName) throws RecordStoreException
	{
		recordName = recordPrefix + recordName;

		byte data[] = null;
		RecordStore rs = null;

		try {
			// Open and read the record
			rs = RecordStore.openRecordStore(recordName, true);
			// Opening with create set to true makes a missing store empty, so a first load returns
			// null rather than failing.
			if (rs.getNumRecords() > 0)
				data = rs.getRecord(1);

			rs.closeRecordStore();
		} catch (RecordStoreException rsex) {
			try {
				// rs is null when the store could not be opened, and then there is nothing to close.
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException ignored) {
				throw ignored;
			}
			
			throw rsex;
		}

		return data;
	}

	/**
	 * Checks weather or not the record store specified exists.
	 */
	public static boolean recordExists(String recordName)
	{
		// Unlike loadRecord, this never creates a store. listRecordStores returns null when the
		// suite owns no stores.
		String[] rsNames = RecordStore.listRecordStores();
		recordName = recordPrefix + recordName;

		if (rsNames == null)
			return false;

		for ( int r = 0; r < rsNames.length; r++ )
			if ( rsNames[r].equals(recordName) )
				return true;

		return false;
	}

	/**
	 * Reads an integer from a byte array
	 */
	public static int bytesToInt( byte data[] ) throws IOException {

		// Null or short data reads as 0, so a missing record loads as zero.
		if ( data == null ) return 0;

		if  ( data.length < 4 )
			return 0;

		int value = 0;

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

		try
		{
			// Big-endian: {0, 0, 1, 0} gives 256.
			value = in.readInt();
		} catch (IOException ioex) {
			throw ioex;
		}

		return value;
	}

}
